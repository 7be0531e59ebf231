/*
 * Static helpers that turn CSS margin and padding attributes into Allocation insets in pixels,
 * parsing each length with CssValues.parseBorderWidth and mapping unset or unparseable values to
 * 0. Padding differs from margin in that a missing physical left or right value falls back to a
 * logical start or end property picked by text direction.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;

public final class BoxSpacing extends BorderAttributes {

    /**
     * Unset or unparseable margins become 0. Allocation.of takes top, left, bottom, right in that
     * order.
     */
    public static Allocation getMarginInsets(final AttributeSet a) {
        return Allocation.of(getLength(a, CSS.Attribute.MARGIN_TOP),
                getLength(a, CSS.Attribute.MARGIN_LEFT),
                getLength(a, CSS.Attribute.MARGIN_BOTTOM),
                getLength(a, CSS.Attribute.MARGIN_RIGHT));
    }

    public static Allocation getPaddingInsets(final AttributeSet a, final Element elem) {
        // The flag holds isRtlElement's result: when true, left falls back to paddingEnd and right
        // to paddingStart; otherwise left uses paddingStart and right uses paddingEnd.
        final boolean ltr = AlignUtils.isRtlElement(elem);
        return Allocation.of(getLength(a, CSS.Attribute.PADDING_TOP),
                getDirectionalLength(a, ltr, CSS.Attribute.PADDING_LEFT, CssAttributes.paddingEnd, CssAttributes.paddingStart),
                getLength(a, CSS.Attribute.PADDING_BOTTOM),
                getDirectionalLength(a, ltr, CSS.Attribute.PADDING_RIGHT, CssAttributes.paddingStart, CssAttributes.paddingEnd));
    }

    private static int getLength(final AttributeSet a, final CSS.Attribute attr) {
        int length = CssValues.parseBorderWidth(a.getAttribute(attr));
        if (length == -1) {
            length = 0;
        }
        return length;
    }

    /**
     * The physical attribute wins when it parses; otherwise the logical one is tried, and 0 is
     * used if both give -1. Example: padding-left unset and the chosen logical property at 8 gives
     * 8.
     */
    private static int getDirectionalLength(final AttributeSet a, final boolean ltr, final CSS.Attribute attr, final CSS.Attribute ltrLogical, final CSS.Attribute rtlLogical) {
        int length = CssValues.parseBorderWidth(a.getAttribute(attr));
        if (length == -1) {
            length = CssValues.parseBorderWidth(a.getAttribute(ltr ? ltrLogical : rtlLogical));
            if (length == -1) {
                length = 0;
            }
        }
        return length;
    }
}
