package app.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The view of a horizontal rule: a line across the width it is given (or its width attribute),
 * as thick as its style's height or its size attribute, aligned by its align attribute or style,
 * drawn sunken unless noshade or a style colour is set.
 */
public final class HorizontalRuleView extends ThinBoundsView {

    /** The space kept above and below the line. */
    private static final int MARGIN = 3;

    public HorizontalRuleView(Element element) {
        super(element);
    }

    /**
     * The thickness in pixels, never below 1: the style height first, then the size attribute, and
     * 2 when neither is set or size is not a whole number.
     */
    private int getSize() {
        // A height in the style (as the rule's properties dialog sets it) comes before size.
        CssLengthValue height = CssLengthValue.parse(getElement().getAttributes().getAttribute(CSS.Attribute.HEIGHT));
        if (height != null) {
            return Math.max(1, (int) height.getValue());
        }
        Object size = getElement().getAttributes().getAttribute(HTML.Attribute.SIZE);
        if (size != null) {
            try {
                return Math.max(1, Integer.parseInt(size.toString().trim()));
            } catch (NumberFormatException e) {
                return 2;
            }
        }
        return 2;
    }

    @Override
    public float getPreferredSpan(int axis) {
        // The height is the line plus a margin above and below, so size 2 gives 2 + 2 * 3 = 8. A
        // preferred width of 1 lets the rule take no room until the row stretches it.
        return axis == View.X_AXIS ? 1 : getSize() + 2 * MARGIN;
    }

    @Override
    public float getMaximumSpan(int axis) {
        // The unbounded width, with the resize weight of 1, lets the row stretch the rule across
        // its whole width.
        return axis == View.X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
    }

    @Override
    public int getResizeWeight(int axis) {
        return axis == View.X_AXIS ? 1 : 0;
    }

    /**
     * A rule stands on a line of its own.
     */
    @Override
    public int getBreakWeight(int axis, float pos, float len) {
        // A forced break on the x axis ends the line at the rule, so nothing flows beside it.
        return axis == View.X_AXIS ? ForcedBreakWeight : BadBreakWeight;
    }

    @Override
    public void paint(Graphics g, Shape a) {
        Rectangle r = a.getBounds();
        AttributeSet attributes = getElement().getAttributes();
        int width = r.width;
        CssLengthValue given = CssLengthValue.parse(attributes.getAttribute(CSS.Attribute.WIDTH));
        if (given == null && attributes.getAttribute(HTML.Attribute.WIDTH) != null) {
            given = CssLengthValue.parse(attributes.getAttribute(HTML.Attribute.WIDTH).toString());
        }
        if (given != null) {
            // A given width never exceeds the allocation. A percent is taken of the allocation, so
            // 50% of 400 is 200.
            width = Math.min(r.width, (int) (given.isPercent() ? given.resolve(r.width) : given.getValue()));
        }
        int x = r.x;
        // An HTML align attribute wins over the style. With neither set, String.valueOf gives
        // "null", which is neither right nor left, so the rule is centred.
        Object align = attributes.isDefined(HTML.Attribute.ALIGN) ? attributes.getAttribute(HTML.Attribute.ALIGN)
                : String.valueOf(attributes.getAttribute(CSS.Attribute.TEXT_ALIGN));
        if ("right".equals(align)) {
            x = r.x + r.width - width;
        } else if (!"left".equals(align)) {
            x = r.x + (r.width - width) / 2;
        }
        int size = getSize();
        // The line is centred vertically in the allocation, leaving the margins around it.
        int y = r.y + (r.height - size) / 2;
        Object color = attributes.getAttribute(CSS.Attribute.COLOR);
        // With noshade or a style colour, the rule is a solid bar. Otherwise gray top and left
        // edges with white bottom and right edges draw it sunken.
        if (attributes.isDefined(HTML.Attribute.NOSHADE) || color != null) {
            g.setColor(color == null ? Color.darkGray : CssColorParser.parseColor(color.toString()));
            g.fillRect(x, y, width, size);
        } else {
            g.setColor(Color.gray);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + size - 1);
            g.setColor(Color.white);
            g.drawLine(x, y + size - 1, x + width - 1, y + size - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + size - 1);
        }
    }
}
