package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/**
 * Row-building strategy that breaks text with a LineBreakMeasurer over the paragraph text, so
 * breaks follow the container's locale and each glyph view can be painted from a TextLayout.
 */
public class LineBreakFlowStrategy extends FlowView.FlowStrategy {

  private static final Log log = LogFactory.getLog(LineBreakFlowStrategy.class);
  private static final Constructor<?> glyphPainterConstructor = ReflectionLookups.findConstructor("javax.swing.text.GlyphPainter2", TextLayout.class);
  // Looked up reflectively unless a theme is set; null means the font render
  // context comes from the component's graphics.
  private static final Method fontRenderContextMethod = EditorUtils.isMac(RuntimePlatform.platform) ? null : ReflectionLookups.findMethodByClassName("sun.swing.SwingUtilities2", "getFontRenderContext", SwingReflection.BufferStrategyAccess.class);

  private LineBreakMeasurer lineBreakMeasurer;
  private final ParagraphTextSource textSource = new ParagraphTextSource();

  public void insertUpdate(FlowView backend, DocumentEvent changes,
                           Rectangle bounds) {
    setupLayout(backend);
    super.insertUpdate(backend, changes, bounds);
  }

  public void removeUpdate(FlowView backend, DocumentEvent changes,
                           Rectangle bounds) {
    setupLayout(backend);
    super.removeUpdate(backend, changes, bounds);
  }

  public void changedUpdate(FlowView backend, DocumentEvent changes,
                            Rectangle bounds) {
    setupLayout(backend);
    super.changedUpdate(backend, changes, bounds);
  }

  /**
   * Only the last view of an overfull row is trimmed: a breakable trailing image element view, or
   * whole trailing whitespace glyph views. The first view is always kept.
   */
  public void adjustRow(FlowView backend, int rowIndex, int desiredSpan,
                        int x) {
    View row = backend.getView(rowIndex);
    int n;
    // If the last child is an ImageElementView that can break here, hand it
    // back to the logical view and drop it from the row.
    if ((n = row.getViewCount()) != 0 && row.getView(n - 1) instanceof ImageElementView) {
      // The cast relies on every ImageElementView also being a ThinBoundsView.
      ThinBoundsView tbv = (ThinBoundsView)row.getView(n-1);
      if (tbv.getBreakWeight(backend.getFlowAxis(), x, desiredSpan) > 0) {
        // The image element view is given back to the logical view before it leaves the row, so it
        // still has a parent when it is laid out on the next row.
        tbv.setParent(getLogicalView(backend));
        row.remove(row.getViewCount()-1);
      }
      return;
    }
    // Remove trailing views on the row that hold only whitespace.
    while (row.getViewCount() > 1) {
      View v;
      boolean isJustWS = false;
      if ((v = row.getView(row.getViewCount() - 1)) instanceof GlyphView) {
        GlyphView gv = (GlyphView)v;
        int s = v.getStartOffset();
        int e = gv.getEndOffset();
        int ws = countTrailingWordChars(gv, s, e);
        if (ws == (e - s)) {
          isJustWS = true;
        }
      }
      if (isJustWS) {
        row.remove(row.getViewCount() - 1);
      } else {
        return;
      }
    }
  }

  public View createView(FlowView backend, int startOffset, int spanLeft,
                         int rowIndex) {
    // Get the logical view
    View logicalView = getLogicalView(backend);
    // Once the row already holds views, a break must fall after a whole word; an empty row may
    // break inside a word so it always gets some content.
    boolean requireNextWord = (backend.getView(rowIndex).getViewCount() != 0);
    int breakOffset = logicalView.getViewIndex(startOffset,
                                               Position.Bias.Forward);
    View fragmentView = logicalView.getView(breakOffset);
    int endOffset = fragmentView.getEndOffset();
    Document d;
    if ((d = fragmentView.getDocument()) instanceof AbstractDocument) {
      Element runs = ((AbstractDocument)d).getBidiRootElement();
      if (runs.getElementCount() > 1) {
        // With more than one bidi run, the fragment stops at the end of the run holding
        // startOffset, so one layout never spans two directions.
        endOffset = Math.min(runs.getElement(runs.getElementIndex(startOffset)).getEndOffset(), endOffset);
      }
    }
    if (fragmentView instanceof GlyphView) {
      Segment s = ((GlyphView)fragmentView).getText(startOffset, endOffset);
      if (s.first() != '\t') {
        // End the run before the first tab; a leading tab forms a run of
        // its own.
        char c = s.next();
        while (c != Segment.DONE) {
          if (c == '\t') {
            endOffset = startOffset + s.getIndex() - s.getBeginIndex();
            break;
          }
          c = s.next();
        }
      } else {
        endOffset = startOffset + 1;
      }
    }

    int endIndex = textSource.toIndex(endOffset);
    if (lineBreakMeasurer != null) {
      int startIndex = textSource.toIndex(startOffset);
      if (lineBreakMeasurer.getPosition() != startIndex) {
        lineBreakMeasurer.setPosition(startIndex);
      }
      // nextOffset needs a limit beyond the current position; when the run end is at or before it,
      // allow one index so at least one character can be measured.
      endIndex = endIndex <= lineBreakMeasurer.getPosition()
                    ? lineBreakMeasurer.getPosition() + 1
                    : endIndex ;
      endIndex = lineBreakMeasurer.nextOffset(spanLeft, endIndex, requireNextWord);
    }
    endOffset = textSource.toOffset(endIndex);
    // Returning null ends row filling in the caller.
    if (endOffset == startOffset) {
      // the break iterator gave us no useful break
      return null;
    }

    // Keep at most one trailing whitespace character at the end of the line.
    if ((fragmentView instanceof GlyphView) &&
        ((endOffset - startOffset) > 1) ) {
      GlyphView v = (GlyphView)fragmentView;
      int ws = countTrailingWordChars(v, startOffset, endOffset);
      if (ws > 1 && ws < (endOffset - startOffset)) {
        // Trims trailing whitespace down to one character, but only when the range is not all
        // whitespace. For example, 10 characters with 3 trailing spaces end 2 earlier, at 8
        // characters.
        endOffset = Math.max(0, endOffset - (ws - 1));
      }
    }

    // Use the whole view when the range covers it, otherwise a fragment.
    View v = fragmentView;
    if ((startOffset != fragmentView.getStartOffset()) ||
        (endOffset != fragmentView.getEndOffset()) ) {
      v = fragmentView.createFragment(startOffset, endOffset);
    }

    if ((v instanceof GlyphView) && lineBreakMeasurer != null) {
      boolean isTab = false;
      int start = v.getStartOffset();
      int end = v.getEndOffset();
      if ((end - start) == 1) {
        Segment s = ((GlyphView)v).getText(start, end);
        isTab = s.first() == '\t';
      }
      // A single-character tab fragment gets no layout, so it keeps its existing painter and the
      // measurer position is not advanced past it.
      TextLayout layout = isTab ? null : lineBreakMeasurer.nextLayout(spanLeft, textSource.toIndex(endOffset), requireNextWord);
      // The measurer lays the fragment out as a line's end, which gives its trailing spaces the
      // paragraph's level; a fragment whose run has another level is laid out alone in its direction.
      if (layout != null && layout.getCharacterLevel(layout.getCharacterCount() - 1) != layout.getCharacterLevel(0)) {
        layout = new TextLayout(((GlyphView)v).getText(start, end).toString(), Map.of(TextAttribute.FONT, ((GlyphView)v).getFont(),
            TextAttribute.RUN_DIRECTION, layout.getCharacterLevel(0) % 2 == 0 ? TextAttribute.RUN_DIRECTION_LTR : TextAttribute.RUN_DIRECTION_RTL), getFontRenderContext(backend));
      }
      if (layout != null) {
        try {
          ((GlyphView)v).setGlyphPainter((GlyphView.GlyphPainter)glyphPainterConstructor.newInstance(layout));
        } catch (Exception e) {
          log.debug("Failed to set glyph painter.", e);
        }
      }
    }
    return v;
  }

  /**
   * Counts whitespace characters, including the no-break space 0xA0, backwards from the end of the
   * range; it stops at the first other character. An all-whitespace range returns its full length.
   */
  private static int countTrailingWordChars(View gv, int startOffset, int endOffset) {
    Segment s = ((GlyphView)gv).getText(startOffset, endOffset);
    int ws = 0;
    for (s.last(); true; ) {
      char ch = s.current();
      if (ch == ' ' || ch == 0xA0 || Character.isWhitespace(ch)) {
        ws++;
      } else {
        break;
      }
      if (s.previous() == Segment.DONE)
        break;
    }
    return ws;
  }

  /**
   * Runs before every document update, so the text source and measurer match the current
   * paragraph. Each glyph view gets a painter from an unlimited-width layout of its own range.
   */
  private void setupLayout(FlowView backend) {
    View logicalView = getLogicalView(backend);
    textSource.setRoot(logicalView);
    FontRenderContext frc = getFontRenderContext(backend);
    Container c;
    BreakIterator breakIterator;
    if((c = backend.getContainer()) == null) {
      breakIterator = BreakIterator.getLineInstance();
    } else {
      try {
        breakIterator = BreakIterator.getLineInstance(c.getLocale());
      } catch (IllegalComponentStateException e) {
        breakIterator = BreakIterator.getLineInstance();
      }
    }
    // An empty paragraph creates no measurer, so createView and the painter step skip measuring
    // and any previous measurer is cleared.
    lineBreakMeasurer = null;
    if ((textSource.getEndIndex() - textSource.getBeginIndex()) > 0) {
      lineBreakMeasurer = new LineBreakMeasurer(textSource, breakIterator, frc);
      int n = logicalView.getViewCount();
      for (int i = 0; i < n; i++) {
        View v = logicalView.getView(i);
        if (v instanceof GlyphView) {
          int start = v.getStartOffset();
          int end = v.getEndOffset();
          if (end > start) {
            try {
              lineBreakMeasurer.setPosition(textSource.toIndex(start));
              TextLayout layout = lineBreakMeasurer.nextLayout(Float.MAX_VALUE, textSource.toIndex(end), false);
              try {
                ((GlyphView)v).setGlyphPainter((GlyphView.GlyphPainter)glyphPainterConstructor.newInstance(layout));
              } catch (Exception e) {
                log.debug("2 Failed to set glyph painter.", e);
              }
            } catch (Exception e) {
              log.debug("Problem setting up layout for glyph painter.", e);
            }
          }
        }
      }

      // Reset the measurer to the beginning of the paragraph text
      lineBreakMeasurer.setPosition(textSource.getBeginIndex());
    }
  }

  /**
   * May return null when the reflective call fails; the measurer then gets a null render context.
   */
  private static FontRenderContext getFontRenderContext(FlowView backend) {
    Container c = backend.getContainer();
    Graphics2D g2d = c == null ? null : (Graphics2D)c.getGraphics();
    FontRenderContext frc = null;
    if (fontRenderContextMethod == null) {
      try {
        if (g2d == null) {
          // Without component graphics, use a temporary one with the
          // desktop hints applied.
          GraphicsConfiguration gc = GraphicsEnvironment
              .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                  .getDefaultConfiguration();
          BufferedImage image = gc.createCompatibleImage(1, 1);
          Graphics2D imageGraphics = (Graphics2D)image.getGraphics();
          RenderHints.applyDesktopHints(imageGraphics);
          frc = imageGraphics.getFontRenderContext();
          imageGraphics.dispose();
        } else {
          frc = g2d.getFontRenderContext();
        }
      } finally {
        if (g2d != null) {
          // The graphics from getGraphics is a new object and is disposed even if reading the
          // render context fails.
          g2d.dispose();
        }
      }
    } else {
      try {
        frc = (FontRenderContext)fontRenderContextMethod.invoke(null, c);
      } catch (Exception ex) {
        log.debug("Unable to get font render context, falling back to default", ex);
      }
    }
    return frc;
  }
}
