/*
 * Adds an empty AttributeSetImpl under the key when the set doesn't define it, leaving any
 * existing value alone.
 */
package app.editor;

import javax.swing.text.MutableAttributeSet;

public final class SpanWrapper {
    public static void ensureDefined(MutableAttributeSet attrs, Object key) {
        if(!attrs.isDefined(key)) {
            attrs.addAttribute(key, new AttributeSetImpl());
        }
    }
}
