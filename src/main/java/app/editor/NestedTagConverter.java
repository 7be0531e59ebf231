/*
 * Copies an attribute set into a new AttributeSetImpl in the order
 * AttributeListHelper.resolveEntries gives. A pair whose key is an HTML tag and whose value is an
 * attribute set is not stored as it stands. SpanWrapper.ensureDefined runs first for the tag, then
 * the pair's attributes are added to the set that SpanAttributeHolder.getNestedAttributeSet
 * returns for it. Every other pair is copied as it is.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Copies an attribute set; tag entries whose values are attribute sets are added through the span helpers,
 * all other entries are copied as they are.
 */
public final class NestedTagConverter implements AttributeConverter {
    private static final SpanAttributeHolder spanHolder = new SpanAttributeHolder();

    public NestedTagConverter() {
    }

    @Override
    public final MutableAttributeSet convert(AttributeSet attributes) {
        AttributePair[] pairs = AttributeListHelper.resolveEntries(attributes);
        MutableAttributeSet attributeSet = new AttributeSetImpl();
        int attributeLength = pairs.length;

        for (int i = 0; i < attributeLength; ++i) {
            AttributePair pair = pairs[i];
            if (pair.getKey() instanceof HTML.Tag && pair.getValue() instanceof AttributeSet) {
                // The cast holds because attributeSet is always the AttributeSetImpl created
                // above.
                AttributeSetImpl attrs = (AttributeSetImpl) attributeSet;

                Object el = pair.getKey();
                AttributeSet elAttrs = (AttributeSet) pair.getValue();
                SpanWrapper.ensureDefined(attrs, el);
                // addAttributes merges into the set found for the tag, so a later pair for the
                // same tag adds to it.
                SpanAttributeHolder.getNestedAttributeSet(attrs, el).addAttributes(elAttrs);
            } else {
                attributeSet.addAttribute(pair.getKey(), pair.getValue());
            }
        }

        return attributeSet;
    }
}
