/*
 * Builds Swing delegates for toggle buttons and menu items that share one painting routine,
 * ButtonStatePainter. Each delegate owns a painter with a fixed size: installUI starts hover
 * tracking for the component, and uninstallUI drops it. paint draws a white box of that size
 * inside the button, then the button's icon or else its action name as wrapped centred text. Last
 * comes a border whose colour and width show the selected or hovered state.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Centering;
import app.editor.IntSize;
import app.editor.Fonts;
import app.editor.GraphicsUtil;
import app.editor.HoverState;
import app.editor.ImageSizes;
import app.editor.ImageUtils;
import app.editor.IntRect;
import app.editor.Maybe;
import app.editor.SynchronizedValue;
import app.editor.Pair;
import app.editor.RenderHints;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.basic.BasicMenuItemUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

public final class ToggleButtonUis
{

  static final class ButtonStatePainter
  {

    /**
     * Empty before installUI and after uninstallUI, which the border code treats as not hovered.
     */
    private final SynchronizedValue<Maybe<HoverState>> state = SynchronizedValue.of(Maybe.<HoverState>empty());
    private final IntSize size;

    private ButtonStatePainter(IntSize size)
    {
      this.size = size;
    }

    public void updateState(AbstractButton button)
    {
      // HoverState gets a ButtonRepainter as its callback, which repaints this button each time it
      // is called.
      state.set(Maybe.some(HoverState.track(button, new ButtonRepainter(button))));
    }

    public void clearState()
    {
      state.set(Maybe.<HoverState>empty());
    }

    public void paintButton(Graphics graphics, final AbstractButton button)
    {
      final Graphics2D g2D = (Graphics2D) graphics;
      // The box has the painter's fixed size and is placed by Centering.centerIn within the
      // button's current size. Fill, content and border all use these bounds.
      IntRect bounds = Centering.centerIn(IntSize.ofDimension(button.getSize()), size);
      GraphicsUtil.fillBounds(g2D, bounds, Color.white);
      Icon icon = button.getIcon();
      // Without an icon the action's name is rendered as centred text; an empty name (its
      // string not shipped) draws nothing, as a line break measurer can't lay out no text.
      if(icon == null && ((String) button.getAction().getValue(Action.NAME)).length() > 0)
      {
        String text = ((String) button.getAction().getValue(Action.NAME)).replace(' ', (char) 13);
        Font font = (Fonts.getCaptionFont());
        IntSize iScreenSize = bounds.getSize();
        Color iColor = Color.black;
        Font iFont = font;
        Color iVertColor = iColor;
        String iPlainText = text;
        BufferedImage retVal;
        {
          // Text is drawn first into a scratch image the full size of the bounds, then copied into
          // one cropped to the height the lines actually used.
          final float iVertSpace = 8.0f;
          final int lWidth = iScreenSize.getWidth();
          final int lHeight;
          final Graphics2D lGraphics;
          final Font lFont = iFont;
          final BufferedImage lDummyImage = ImageUtils.createBufferedImage(lWidth, iScreenSize.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
          final AttributedString lText;
          final AttributedCharacterIterator lAci;
          final LineBreakMeasurer lMeasurer;

          lGraphics = (Graphics2D) lDummyImage.getGraphics();
          lGraphics.setColor(iVertColor);
          lGraphics.setFont(lFont);
          RenderHints.applyDesktopHints(lGraphics);
          lText = new AttributedString(iPlainText);
          lText.addAttribute(TextAttribute.FONT, lFont);
          lAci = lText.getIterator();
          final FontRenderContext lFrc = lGraphics.getFontRenderContext();
          lMeasurer = new LineBreakMeasurer(lAci, lFrc);
          lMeasurer.setPosition(lAci.getBeginIndex());
          float y = 0.0f;
          float lFinalY = 0;
          // Each line is at most lWidth wide and centred horizontally, and the next line's top
          // sits iVertSpace below the previous baseline. For example, in width 80 a line of
          // advance 50 starts at x 15. With ascent 10 and descent 3, two lines put baselines at 10
          // and 28 and leave lFinalY at 31.
          while(lMeasurer.getPosition() < lAci.getEndIndex())
          {
            TextLayout lLayout = lMeasurer.nextLayout(lWidth);
            float x = (lWidth - lLayout.getAdvance()) / 2.0f;
            float lBaseline = y + lLayout.getAscent();
            lLayout.draw(lGraphics, x, lBaseline);
            lFinalY = lBaseline + lLayout.getDescent();
            y = lBaseline + iVertSpace;
          }
          // crop the drawing to the height actually used by the text
          lHeight = (int) Math.ceil(lFinalY);
          // Copying the scratch image at 0,0 into the shorter image keeps its top lHeight rows, so
          // the text block is centred below by its real height rather than the full bounds.
          final BufferedImage lImage = ImageUtils.createBufferedImage(lWidth, lHeight, lDummyImage.getTransparency());
          final Graphics2D g = (Graphics2D) lImage.getGraphics();
          g.drawImage(lDummyImage, 0, 0, null);
          retVal = lImage;
        }
        BufferedImage image = retVal;
        IntRect iDestination = bounds;
        IntSize lSize = ImageSizes.sizeOf(image);
        IntRect lBounds = Centering.centerWithin(iDestination, lSize);
        g2D.drawImage(image, lBounds.getX(), lBounds.getY(), null);
      }
      else if(icon != null)
      {
        GraphicsUtil.paintIconInBounds(button, g2D, icon, bounds.getOrigin());
      }
      // Selection takes precedence over hover: selected gives width 4, hovered 3, otherwise 1. An
      // empty hover state counts as not hovered.
      Pair<String, Integer> borderColWid =
        button.isSelected() ?
          Pair.of("#8CB1E6", 4) :
          state.get().map(HoverState.IS_HOVERED).orValue(false) ?
            Pair.of("#999999", 3) :
            Pair.of("#aaaaaa", 1);
      GraphicsUtil.drawStrokedRect(g2D, bounds, borderColWid.first, borderColWid.second);
    }
  }

  public static BasicToggleButtonUI createToggleUi(IntSize size)
  {
    return new BasicToggleButtonUI()
    {
      private final ButtonStatePainter painter = new ButtonStatePainter(size);

      // installUI and uninstallUI pair up, so a component has hover tracking only while this
      // delegate is installed on it.
      @Override public void installUI(JComponent c)
      {
        super.installUI(c);
        painter.updateState((AbstractButton) c);
      }

      @Override public void uninstallUI(JComponent c)
      {
        painter.clearState();
        super.uninstallUI(c);
      }

      // The basic painting is not called, so text, icon and border come only from
      // ButtonStatePainter.
      @Override public void paint(Graphics g, JComponent c)
      {
        painter.paintButton(g, (AbstractButton) c);
      }
    };
  }

  /**
   * Same arrangement as createToggleUi, for menu items, which are also AbstractButtons; each
   * delegate gets its own painter.
   */
  public static MenuItemUI createMenuItemUi(IntSize size)
  {
    return new BasicMenuItemUI()
    {
      private final ButtonStatePainter painter = new ButtonStatePainter(size);

      @Override public void installUI(JComponent c)
      {
        super.installUI(c);
        painter.updateState((AbstractButton) c);
      }

      @Override public void uninstallUI(JComponent c)
      {
        painter.clearState();
        super.uninstallUI(c);
      }

      @Override public void paint(Graphics g, JComponent c)
      {
        painter.paintButton(g, (AbstractButton) c);
      }
    };
  }
}
