package app.editor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;


/**
 * Paints buttons as pieces of a segmented control, using the "JButton.segmentPosition" client
 * property as the role. paint fills the role's shape with a vertical gradient texture, draws its
 * border and divider lines, then hands off to BasicButtonUI, which calls back into the overridden
 * paintText and paintIcon. Focus is never painted. One shared instance serves every button, so
 * nothing per button may be kept in fields.
 */
public final class SegmentedButtonUI extends BasicButtonUI {
    /**
     * Light divider line drawn at the left edge of every "middle" and "last" piece.
     */
    private static Color highlightColor = GraphicsUtil.colorWithAlpha(0xC0C0C0, 0.32f);
    /**
     * Second divider line one pixel to the right, drawn only while the button is neither pressed
     * nor selected.
     */
    private static final Color shadowColor = GraphicsUtil.colorWithAlpha(0xFFFFFF, 0.4f);
    private static Color borderColor = new Color(0xDBDBDB);

    /**
     * Pressed or selected buttons use pressedTexture; all other buttons use normalTexture.
     */
    private static final GradientImageCache normalTexture = new StripedGradientImage();
    private static final GradientImageCache pressedTexture = new HeaderGradientImage();
    private final SegmentShapes shapes;
    /**
     * Returned by getInstance, so every button installed this way shares this object.
     */
    private static SegmentedButtonUI instance = new SegmentedButtonUI();

    public static ButtonUI getInstance() {
        return instance;
    }

    SegmentedButtonUI() {
        shapes = new SegmentShapes();
    }

    @Override
    public final void installUI(JComponent comp) {
        super.installUI(comp);

        ComponentSetup.getAncestorWindow(comp);
    }

    @Override
    public final void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final AbstractButton b = (AbstractButton)c;
        final ButtonModel model = b.getModel();

        int w = c.getWidth();
        int h = c.getHeight();
        // Pressed counts only while the model is also armed, so dragging off a held button
        // switches back to the normal texture.
        boolean pressed = model.isArmed() && model.isPressed();
        boolean selected = model.isSelected();
        String segmentRole = (String)b.getClientProperty("JButton.segmentPosition");
        // The role must be set, because the divider check below calls equals on it.
        ArgumentCheck.requireNonNull(segmentRole);
        boolean hasBgTexture = pressed || selected;
        BufferedImage bgTexture = hasBgTexture ? pressedTexture.getImage(h) : normalTexture.getImage(h);
        // The image is fitted to a 1-by-h tile and repeated across the width, so colour changes
        // only from top to bottom.
        g2.setPaint(new TexturePaint(bgTexture, new Rectangle(0, 0, 1, h)));

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = SegmentShapes.segmentShape(w, h, segmentRole);
        if (shape != null) {
            g2.fill(shape);
        }

        // Only the outer edges get a border; the edges between neighbours come from the divider
        // lines below.
        Shape borderShape = shapes.segmentBorder(w, h, segmentRole);
        if (borderShape != null) {
            g2.setColor(borderColor);
            g2.setStroke(new BasicStroke(1));
            g2.draw(borderShape);
        }

        // Because "first" and "middle" have no right border, these lines at x = 0 and x = 1 form
        // the separator between adjacent pieces.
        if (segmentRole.equals("last") || segmentRole.equals("middle")) {
            g2.setStroke(new BasicStroke(1));
            g2.setColor(highlightColor);
            g2.drawLine(0, 1, 0, h - 1);
            if (!pressed && !selected) {
                g2.setColor(shadowColor);
                g2.drawLine(1, 1, 1, h - 1);
            }
        }

        // Draws the text and icon on top of the background through the overrides below.
        super.paint(g, b);
        g2.dispose();
    }

    @Override
    protected final void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        ButtonModel model = b.getModel();
        // Ignores the button's foreground colour: black when enabled, gray when disabled.
        Color fg = model.isEnabled() ? Color.black : Color.gray;
        FontMetrics fm = b.getFontMetrics(g.getFont());

        int x = textRect.x;
        // drawString takes a baseline, so the ascent is added to move from the top of the text box
        // down to the baseline.
        int y = textRect.y + fm.getAscent();

        g.setColor(fg);
        g.drawString(text, x, y);
    }

    @Override
    protected final void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
    }

    @Override
    protected final void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
        AbstractButton b = (AbstractButton)c;
        Graphics2D g2 = (Graphics2D)g;
        Composite oldComposite = g2.getComposite();
        if (!b.isEnabled()) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
        }

        // On Mac the icon is drawn one pixel lower; the composite set above dims it to 80% opacity
        // while the button is disabled.
        super.paintIcon(g, c, EditorUtils.isMac(RuntimePlatform.platform) ? new Rectangle(iconRect.x, iconRect.y + 1, iconRect.width, iconRect.height) : iconRect);
        if (!b.isEnabled()) {
            g2.setComposite(oldComposite);
        }
    }
}
