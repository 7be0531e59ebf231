/*
 * Draws an HTML inline run as a background fill, then its text, then a dotted blue underline when
 * the element has a bookmark name, then borders, and decides where the run breaks across lines.
 * setPropertiesFromAttributes reloads the painters and the bookmark flag that paint reads. Each
 * glyph painter that is set is wrapped in a TrackChangesGlyphPainter, and breakView uses that
 * wrapper to measure fitting text. Private Swing members are reached by reflection: a document
 * property key, the shared segment release method and the x field of new fragments.
 */
package com.lorvoria.editlive.view;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuleSource;

import app.editor.BackgroundPainter;
import app.editor.BookmarkUtil;
import app.editor.BorderPainter;
import app.editor.ParagraphRowView;
import app.editor.ReflectionLookups;
import app.editor.TrackChangesGlyphPainter;
import app.editor.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.BreakIterator;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

/**
 * Override paint in order to paint a background image if the attributes specify one.
 */
public class AView
        extends InlineView
{
    private static final Log LOG = LogFactory.getLog(AView.class);

    private final Element element;
    /**
     * Recomputed from the element's attributes in setPropertiesFromAttributes; paint draws the
     * dotted underline only while it is true.
     */
    private boolean bookmark;
    private final BorderPainter borderPainter;
    private final BackgroundPainter backgroundPainter;

    public boolean isBookmark()
    {
        return bookmark;
    }

    private static final Method releaseSegmentMethod = ReflectionLookups.findMethodByClassName("javax.swing.text.SegmentCache", "releaseSharedSegment", Segment.class);

    public AView(final Element element)
    {
        super(element);
        this.element = element;
        this.borderPainter = new BorderPainter(this.element, this);
        this.backgroundPainter = new BackgroundPainter(this);
    }

    /**
     * Key that breakView uses to ask the document about multi-byte text; stays null when the field
     * is missing or unreadable.
     */
    private static final Object MULTI_BYTE_PROPERTY = getMultiByteProperty();

    private static Object getMultiByteProperty() {
        try {
            final Field field = AbstractDocument.class.getDeclaredField("MultiByteProperty");
            field.setAccessible(true);
            return field.get(null);
        } catch (final NoSuchFieldException e) {
            LOG.debug("problem getting multi byte property from AbstractDocument", e);
        } catch (final IllegalAccessException e) {
            LOG.debug("problem getting multi byte property from AbstractDocument", e);
        }
        return null;
    }

    /**
     * Returning null stops the glyph painting in super.paint from filling behind the text, so the
     * earlier backgroundPainter fill is not covered.
     */
    @Override
    public Color getBackground()
    {
        // the background is painted by the background painter instead
        return null;
    }

    public void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        this.borderPainter.loadBorderAttributes();
        this.backgroundPainter.updateFromAttributes();
        this.bookmark = BookmarkUtil.hasBookmarkName(element.getAttributes());
    }

    private GlyphView.GlyphPainter glyphPainter;

    public void setGlyphPainter(final GlyphView.GlyphPainter painter) {
        // The style sheet must be a RuleSource or the cast throws ClassCastException; the wrapper
        // is kept so breakView can call it directly.
        this.glyphPainter = new TrackChangesGlyphPainter((RuleSource) getStyleSheet(), painter);
        super.setGlyphPainter(glyphPainter);
    }

    /**
     * Paints the background, the text, a dotted underline for bookmarks and the borders.
     */
    public void paint(final Graphics g, final Shape allocation)
    {
        // Order matters: background first, then text, then the bookmark underline, then borders,
        // each painting over the one before.
        final Rectangle bounds = ViewUtils.toRectangle(allocation);
        backgroundPainter.paint(g, bounds);

        final Graphics2D g2 = (Graphics2D) g;
        // The hint is set on the caller's Graphics itself, so it stays set for whatever is painted
        // with it afterwards.
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        super.paint(g, bounds);

        // === BOOKMARKS
        if (bookmark)
        {

            final int startOffset = getStartOffset(), endOffset = this.getEndOffset();
            final View parent = this.getParent();
            // if this view is the last in the parent, we want the end of the text, not including any trailing white space.
            int underlineEnd = endOffset;
            if (parent != null && parent.getEndOffset() == endOffset)
            {
                final Segment segment = this.getText(startOffset, endOffset);
                // The count check stops at the segment start, so all-whitespace text ends the
                // underline at startOffset and draws a zero-length line.
                while (segment.count > 0 && Character.isWhitespace(segment.array[segment.offset + segment.count - 1]))
                {
                    underlineEnd--;
                    segment.count--;

                }
            }
            int startPix = bounds.x;

            if (this.getStartOffset() != startOffset)
            {
                startPix += (int)this.getGlyphPainter().getSpan(this, this.getStartOffset(), startOffset, this.getTabExpander(), startPix);
            }

            int endPix = startPix + (int)this.getGlyphPainter().getSpan(this, startOffset, underlineEnd, this.getTabExpander(), startPix);
            final int y = bounds.y + bounds.height - (int)this.getGlyphPainter().getDescent(this) + 1;

            final Graphics2D g2D = ((Graphics2D) g);

            final Stroke previousStroke = g2D.getStroke();
            // Three pixels drawn then three skipped gives the dotted look; the previous stroke is
            // put back after drawing.
            final float pattern[] = new float[]{3, 3};
            g2D.setColor(Color.blue);

            g2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0, pattern, 0));
            g2D.drawLine(startPix, y, endPix , y);
            g2D.setStroke(previousStroke);
        }
        // === END BOOKMARKS

        borderPainter.paint(g, bounds);
    }

    public int getBreakWeight(final int axis, final float pos, final float len)
    {
        // A no-wrap view at the start of a row, offered exactly the row's whole flow span, gets
        // ForcedBreakWeight without asking the superclass.
        if (pos == 0 && this.getParent() instanceof ParagraphRowView && ViewUtils.isNoWrap(this))
        {
            final ParagraphRowView containingParent = (ParagraphRowView)this.getParent();
            if (len == ((FlowView) containingParent.getParent()).getFlowSpan(ViewUtils.indexInParent(containingParent)))
            {
                return View.ForcedBreakWeight;
            }
        }
        try
        {
            return super.getBreakWeight(axis, pos, len);
        }
        catch (Error e)
        {
            // Matched by class name because this error class is not public in javax.swing.text;
            // returning 0 equals View.BadBreakWeight, so no break is taken here.
            if ("javax.swing.text.StateInvariantError".equals(e.getClass().getName()))
            {
                LOG.debug("State Invariant Error thrown looking up break weight, will return a bad break weight.");
                return 0;
            }
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            // Only this exact message maps to BadBreakWeight; any other IllegalArgumentException
            // is rethrown.
            if ("offset out of bounds".equals(e.getMessage()))
            {
                return 0;
            }
            throw e;
        }
    }


    public View breakView(final int axis, final int startOffset, final float pos, final float len)
    {
        if (axis == View.X_AXIS)
        {
            // checkPainter installs a default painter through setGlyphPainter when none is set,
            // which fills glyphPainter before the next line uses it.
            checkPainter();
            // offset is the furthest document offset whose text fits in len from pos; the code
            // below looks for a break at or before it.
            final int offset = glyphPainter.getBoundedPosition(this, startOffset, pos, len);

            // space details
            int breakOffset = -1;
            char c;
            final Document document = getDocument();
            if (document == null || !Boolean.TRUE.equals(document.getProperty(MULTI_BYTE_PROPERTY)))
            {
                final Segment s = getText(startOffset, offset);
                for (c = s.last(); c != Character.MAX_VALUE; c = s.previous()) {
                    if (Character.isWhitespace(c)) {
                        // Example: startOffset 100 and text "hello worl"; the space is at relative
                        // index 5, so breakOffset is 5 + 1 + 100 = 106, keeping the space on this
                        // line.
                        breakOffset = s.getIndex() - s.getBeginIndex() + 1 + startOffset;
                        break; // We've found the end of word, so we're finished
                    }
                }
                releaseSegment(s);
            }
            else
            {
                // the document contains multi byte characters, so a line break iterator
                // over the text of the parent element finds the break
                int tokenStart;
                int tokenEnd;
                final Element parent = this.getElement().getParentElement();
                final Container container = this.getContainer();

                // With no parent element only the fitting text is examined; otherwise the iterator
                // sees the whole parent element's text for context.
                if (parent == null)
                {
                    tokenStart = startOffset;
                    tokenEnd = offset;
                }
                else
                {
                    tokenStart = parent.getStartOffset();
                    tokenEnd = parent.getEndOffset();
                }
                BreakIterator bi = container == null ? BreakIterator.getLineInstance() : BreakIterator.getLineInstance(container.getLocale());

                final Segment s = getText(tokenStart, tokenEnd);
                s.first();
                bi.setText(s);
                // Fit reaching the end takes the last boundary; fit one short of the end takes the
                // boundary after the second-to-last character, else the one before the final
                // character; otherwise the boundary before offset + 1.
                if (offset == tokenEnd)
                {
                    int next = bi.last();
                    breakOffset = next;
                }
                else if (offset + 1 == tokenEnd)
                {
                    int next = bi.following((s.offset + s.count) - 2);
                    if (next >= s.count + s.offset)
                    {
                        next = bi.preceding((s.offset + s.count) - 1);
                    }
                    breakOffset = next;
                }
                else
                {
                    int nextBrear = bi.preceding(offset - tokenStart + s.offset + 1);
                    breakOffset = nextBrear;
                }
                if (breakOffset != BreakIterator.DONE)
                {
                    // Iterator results are array indices, so subtracting s.offset and adding
                    // tokenStart gives a document offset; breaks at or before startOffset, or past
                    // offset, are dropped.
                    breakOffset = (breakOffset - s.offset) + tokenStart;
                    if (breakOffset <= startOffset || breakOffset > offset)
                    {
                        breakOffset = -1;
                    }
                }
                releaseSegment(s);
            }
            // With no usable break the view is cut at the fit offset, which may split a word.
            if (breakOffset == -1)
            {
                breakOffset = offset;
            }

            if (startOffset == this.getStartOffset() && breakOffset == this.getEndOffset())
            {
                return this;
            }

            final GlyphView v = (GlyphView) this.createFragment(startOffset, breakOffset);

            try {
                // set the x of the new view so we can ask getSpan etc without compensating
                if (glyphXField != null)
                {
                    glyphXField.set(v, (int) pos);
                }
            } catch (final IllegalAccessException e) {
                LOG.debug("problem setting x on GlyphView", e);
            }
            return v;
        }
        // Only the x axis breaks; on any other axis the view is returned unbroken.
        return this;
    }

    private static void releaseSegment(final Segment segment) {
        try
        {
            releaseSegmentMethod.invoke(null, segment);
        }
        catch (final IllegalAccessException e)
        {
            LOG.debug("problem releasing shared segment", e);
        }
        catch (final InvocationTargetException e)
        {
            LOG.debug("problem releasing shared segment", e);
        }
    }

    /**
     * breakView checks this for null and then leaves the fragment's x unset.
     */
    private static final Field glyphXField = ReflectionLookups.findField(GlyphView.class, "x");
}
