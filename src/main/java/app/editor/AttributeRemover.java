package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Used to remove attributes from an {@link AttributeSetList}.
 */
public final class AttributeRemover {
    private final SpanAttributeHolder attributeMapper = new SpanAttributeHolder();

    /**
     * Removes pairs with the given key whose value equals the nested set held for that key.
     */
    public final void removeMatching(AttributeSetList list, AttributeSet set, Object key) {
        MutableAttributeSet nested = SpanAttributeHolder.getNestedAttributeSet(set, key);
        AttributePair[] pairs;
        int length = (pairs = list.getAttributeArray()).length;

        for (int i = 0; i < length; ++i) {
            AttributePair pair;
            if ((pair = pairs[i]).getKey().equals(key) && pair.getValue().equals(nested)) {
                list.removeAttributeValue(pair.getKey(), pair.getValue());
            }
        }

    }

    /**
     * Removes the key from each mutable set value; a set left empty drops its whole pair. The set
     * is replaced by a copy, not changed in place, as other runs may share it (changed in place,
     * their span lost its style too and wrote as an empty span).
     */
    public static void removeDefinedAttribute(AttributeSetList list, Object key) {
        AttributePair[] pairs;
        int length = (pairs = list.getAttributeArray()).length;

        for (int i = 0; i < length; ++i) {
            AttributePair pair;
            Object value;
            if ((value = (pair = pairs[i]).getValue()) instanceof MutableAttributeSet) {
                MutableAttributeSet set;
                if ((set = (MutableAttributeSet) value).isDefined(key)) {
                    list.removeAttributeValue(pair.getKey(), pair.getValue());
                    set = AttributeCopier.copyOf(set);
                    set.removeAttribute(key);
                    if (set.getAttributeCount() > 0) {
                        list.addAttribute(pair.getKey(), set);
                    }
                }
            }
        }

    }
}
