/*
 * Builds a new set of the same kind as the source holding only the entries whose key the predicate
 * accepts; the source is not changed.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class FilteredAttributes {
    public static MutableAttributeSet filter(AttributeSet attrs, Mapper<Object,Boolean> predicate) {
        final MutableAttributeSet newAttrs = AttributeCopier.createSameKind(attrs);
        for (AttributePair attribute : AttributeListHelper.resolveEntries(attrs)) {
            final Object key = attribute.getKey();
            // The predicate sees only the key, never the value.
            if(predicate.apply(key)) {
                newAttrs.addAttribute(key, attribute.getValue());
            }
        }
        return newAttrs;
    }

}
