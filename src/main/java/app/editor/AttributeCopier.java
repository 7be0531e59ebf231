package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeCopier {
    public static MutableAttributeSet withAttribute(Object key, Object value) {
        final AttributeSetImpl attrs = new AttributeSetImpl();
        attrs.addAttribute(key, value);
        return attrs;
    }

    public static MutableAttributeSet fromText(final String text) {
        return new StringAttributeSet(text);
    }

    public static MutableAttributeSet createDefault() {
        final AttributeSetList list = new AttributeSetList();
        return new ListAttributeSet(list);
    }
    /**
     * The copy is empty until addAttributes runs, so it first takes the source's kind and then its
     * entries.
     */
    public static MutableAttributeSet copyOf(final AttributeSet attributes) {
        final MutableAttributeSet attrs = createSameKind(attributes);
        attrs.addAttributes(attributes);
        return attrs;
    }

    /**
     * Builds an empty set of the same concrete kind as the resolved input, so copies and filters
     * keep the input's class.
     */
    public static MutableAttributeSet createSameKind(final AttributeSet attributes) {
        final AttributeSet elementAttrs = ElementAttributeResolver.resolve(attributes);
        final Class<? extends AttributeSet> elementClass = elementAttrs.getClass();
        // Subclass checks run in this order; anything matching none of them falls back to a plain
        // AttributeSetImpl.
        if(ListAttributeSet.class.isAssignableFrom(elementClass)) {
            return createDefault();
        } else if (PlainAttributeSet.class.isAssignableFrom(elementClass)) {
            return new PlainAttributeSet();
        } else if (StringAttributeSet.class.isAssignableFrom(elementClass)) {
            // The text of the new set comes from the source set's toString().
            return fromText(elementAttrs.toString());
        }
        return new AttributeSetImpl();
    }

    public static AttributeSet withSingleAttributeSet(Object key, Object value) {
        final AttributeSetImpl attrs = new AttributeSetImpl();
        attrs.addAttribute(key, value);
        return attrs;
    }

}
