/*
 * Draws misspelling highlights as red squiggles through SquiggleRenderer, not as filled
 * backgrounds. paint handles a highlight spanning lines by turning its start and end offsets into
 * view rectangles. paintLayer handles layered highlights one view fragment at a time. Each
 * squiggle is placed 3 pixels above the bottom of its line rectangle.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Red squiggle highlighter for misspelled words.
 */
public class SpellingHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
    private static final Log log = LogFactory.getLog(SpellingHighlightPainter.class);

    private static final Color UNDERLINE_COLOR = Color.red;

    public SpellingHighlightPainter() {
        super(UNDERLINE_COLOR);
    }

    @Override
    public void paint(final Graphics g,
                      final int start,
                      final int end,
                      final Shape shape,
                      final JTextComponent textComponent) {
        final TextUI textUI = textComponent.getUI();
        try {
            // Line coordinates
            final Rectangle r0 = textUI.modelToView(textComponent, start);
            // This is the rectangle at the end offset, so its x marks where the last character
            // ends.
            final Rectangle r1 = textUI.modelToView(textComponent, end);

            // Allocation rectangle
            Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle) shape
                              : shape.getBounds();

            int startX = r0.x;
            int endX = r1.x;
            int startY = r0.y;
            int endY = r1.y;
            // Places the squiggle 3 pixels above the bottom of the line; for example, y 10 and
            // height 16 give 23.
            int startYDown = startY + r0.height - 3;
            int endYDown = endY + r1.height - 3;

            g.setColor(UNDERLINE_COLOR);

            // Equal y values mean one visual line, and the union of the two rectangles spans from
            // start to end.
            if (startY == endY) {
                // Special case where tokens on the same line
                Rectangle r = r0.union(r1);
                SquiggleRenderer.drawSquiggle(g, r.x, r.x + r.width, startYDown);
            }
            else {
                // First line
                SquiggleRenderer.drawSquiggle(g, startX, alloc.x + alloc.width, startYDown);
                // Lines in the middle
                int y = startYDown + 1 + r0.height;
                // Middle lines take r0's height and run the full allocation width. For example,
                // r0.y 0 and height 16 give startYDown 13, and y starts at 30, so squiggles are
                // drawn at 29, 45 and so on while y stays below endY.
                while (y < endY) {
                    SquiggleRenderer.drawSquiggle(g, alloc.x, alloc.x + alloc.width, y - 1);
                    y += r0.height;
                }
                // Last line
                SquiggleRenderer.drawSquiggle(g, alloc.x, endX, endYDown);
            }
        }
        catch (BadLocationException e) {
            // Squiggle segments drawn before the bad offset stay; nothing further is drawn.
            log.warn("Error drawing highlight.", e);
        }
    }

    @Override
    public Shape paintLayer(final Graphics g,
                            final int offs0, final int offs1,
                            final Shape bounds, final JTextComponent textComponent,
                            final View view) {
        g.setColor(this.getColor());
        // When the highlight covers the view's whole range, the given bounds are used directly.
        // Otherwise the shape of the sub-range is computed.
        final boolean matchesLength = offs0 == view.getStartOffset() && offs1 == view.getEndOffset();
        return matchesLength ? paintShape(g, bounds) : paintRange(g, offs0, offs1, bounds, view);
    }

    private static Shape paintRange(final Graphics g,
                                    final int start,
                                    final int end,
                                    final Shape bounds,
                                    final View view) {
        try {
            // A forward bias at the start and a backward bias at the end keep the shape inside the
            // highlighted characters.
            final Shape shape = view.modelToView(start, Position.Bias.Forward,
                                                 end, Position.Bias.Backward,
                                                 bounds);
            return paintShape(g, shape);
        }
        catch (BadLocationException e) {
            // Nothing is drawn, and null is returned as the painted shape.
            return null;
        }
    }

    private static Shape paintShape(final Graphics g, final Shape shape) {
        final Rectangle r = (shape instanceof Rectangle) ? (Rectangle) shape
                            : shape.getBounds();
        SquiggleRenderer.drawSquiggle(g, r.x, r.x + r.width, r.y + r.height - 3);
        // The bounding rectangle is returned as the area painted.
        return r;
    }

}
