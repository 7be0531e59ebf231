/*
 * Helpers that AttributeSetImpl hands bulk removal, parent setting and value checks to, written
 * against any MutableAttributeSet.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public final class AttributeSetUtil {

    public static void removeAll(MutableAttributeSet a, Enumeration<?> keys) {
        // Consumes the enumeration, which is exhausted afterwards.
        while (keys.hasMoreElements()) {
            a.removeAttribute(keys.nextElement());
        }
    }

    public static void setResolveTarget(final MutableAttributeSet attrs, final AttributeSet value) {
        attrs.addAttribute(StyleConstants.ResolveAttribute, value);
    }

    public static boolean hasAttributeValue(final MutableAttributeSet attrs, final Object name, final Object val) {
        // getAttribute includes values from the resolve parent; an absent key gives false even
        // when val is null.
        final Object value = attrs.getAttribute(name);
        return value != null && value.equals(val);
    }
    public static boolean containsAll(MutableAttributeSet attrs, final AttributeSet set) {
        // Stops at the first missing or unequal entry; an empty set gives true.
        for (AttributePair attribute : AttributeListHelper.resolveEntries(set)) {
            if(!AttributeSetUtil.hasAttributeValue(attrs, attribute.getKey(), attribute.getValue())) {
                return false;
            }
        }
        return true;
    }

}
