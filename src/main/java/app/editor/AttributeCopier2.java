package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Class to copy attributes to a {@link MutableAttributeSet}.
 */
public final class AttributeCopier2 {
    /**
     * Copies all attributes from the passed in {@link AttributeSet} to the {@link MutableAttributeSet}.
     */
    public static void copyAttributes(MutableAttributeSet mutableAttributeSet, AttributeSet attributeSet) {
        // Later pairs with the same key overwrite earlier ones in the target set.
        for (AttributePair pair : AttributeListHelper.resolveEntries(attributeSet)) {
            mutableAttributeSet.addAttribute(pair.getKey(), pair.getValue());
        }

    }
}
