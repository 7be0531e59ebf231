/*
 * Static factories that build and copy MutableAttributeSet instances. copyOf keeps the kind of its
 * source: createSameKind picks an empty set of the matching class, then copyOf fills it through
 * addAttributes. For AttributeSetImpl subclasses, addAttributes comes back into
 * copyAttributes(MutableAttributeSet, AttributeSet), which adds each resolved entry. Many other
 * public methods only forward to withAttribute, withSingleAttributeSet, copyOf, createDefault or
 * fromText, so a change to one of those reaches every alias.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Class to copy attributes to a {@link MutableAttributeSet}.
 */
public final class AttributeCopier {
    /**
     * Returns a map-backed AttributeSetImpl holding the one pair; its addAttribute passes both key
     * and value to Checks.requireNonNull before storing them.
     */
    public static MutableAttributeSet withAttribute(Object key, Object value) {
        final AttributeSetImpl attrs = new AttributeSetImpl();
        attrs.addAttribute(key, value);
        return attrs;
    }

    public static MutableAttributeSet fromText(final String text) {
        return new StringAttributeSet(text);
    }

    /**
     * An empty set whose storage is a fresh AttributeSetList behind an AttributeSetAdapter;
     * createSameKind returns this kind whenever the resolved source is an adapter.
     */
    public static MutableAttributeSet createDefault() {
        final AttributeSetList list = new AttributeSetList();
        return new AttributeSetAdapter(list);
    }
    /**
     * Makes a set of the same kind as the source, then adds every entry to it. For a
     * StringAttributeSet source the copy also keeps the text, since createSameKind rebuilds it
     * from toString.
     */
    public static MutableAttributeSet copyOf(final AttributeSet attributes) {
        final MutableAttributeSet attrs = createSameKind(attributes);
        attrs.addAttributes(attributes);
        return attrs;
    }

    public static MutableAttributeSet createSameKind(final AttributeSet attributes) {
        // The class test runs on the set ElementAttributeResolver.resolve returns, not on the
        // argument itself, so the kind comes from the resolved set.
        final AttributeSet elementAttrs = ElementAttributeResolver.resolve(attributes);
        final Class<? extends AttributeSet> elementClass = elementAttrs.getClass();
        // PlainAttributeSet and StringAttributeSet both extend AttributeSetImpl, so without their
        // branches a copy would fall to the last line and lose its subclass. Any other class gets
        // a plain AttributeSetImpl.
        if(AttributeSetAdapter.class.isAssignableFrom(elementClass)) {
            return createDefault();
        } else if (PlainAttributeSet.class.isAssignableFrom(elementClass)) {
            return new PlainAttributeSet();
        } else if (StringAttributeSet.class.isAssignableFrom(elementClass)) {
            // The new set starts with no entries but writes itself as the source's text; for
            // example, a source whose toString is "1px solid" yields an empty StringAttributeSet
            // with that text.
            return fromText(elementAttrs.toString());
        }
        return new AttributeSetImpl();
    }

    /**
     * Same body as withAttribute; only the declared return type differs.
     */
    public static AttributeSet withSingleAttributeSet(Object key, Object value) {
        final AttributeSetImpl attrs = new AttributeSetImpl();
        attrs.addAttribute(key, value);
        return attrs;
    }

    /** A copy of the set, of the same kind. */
    public static MutableAttributeSet copy(final AttributeSet attributes) {
        return copyOf(attributes);
    }

    public static MutableAttributeSet copyAttributes(final AttributeSet attributes) {
        return copyOf(attributes);
    }

    public static MutableAttributeSet create(final AttributeSet attributes) {
        return copyOf(attributes);
    }

    /** An empty list-backed set. */
    public static MutableAttributeSet create() {
        return createDefault();
    }

    public static MutableAttributeSet create(final Object key, final Object value) {
        return withAttribute(key, value);
    }

    public static MutableAttributeSet of(final Object key, final Object value) {
        return withAttribute(key, value);
    }

    public static AttributeSet copyAttribute(final Object key, final Object value) {
        return withSingleAttributeSet(key, value);
    }

    /** A set that writes itself as the given text, such as a shorthand CSS value. */
    public static MutableAttributeSet createFor(final String text) {
        return fromText(text);
    }

    public static MutableAttributeSet empty() {
        return new AttributeSetImpl();
    }

    public static AttributeSet emptySet() {
        return new AttributeSetImpl();
    }

    /** The set that marks text as inside the tag, with the tag's own attributes as its value. */
    public static AttributeSet wrapInTag(final HTML.Tag tag, final MutableAttributeSet attributes) {
        return withSingleAttributeSet(tag, attributes);
    }

    /**
     * Copies all attributes from the passed in {@link AttributeSet} to the {@link MutableAttributeSet}.
     */
    public static void copyAttributes(MutableAttributeSet mutableAttributeSet, AttributeSet attributeSet) {
        // Entries come from AttributeListHelper.resolveEntries and are added in that order. With
        // an AttributeSetImpl target, a later pair with the same key replaces an earlier one, and
        // keys the target already has are overwritten.
        for (AttributePair pair : AttributeListHelper.resolveEntries(attributeSet)) {
            mutableAttributeSet.addAttribute(pair.getKey(), pair.getValue());
        }

    }
}
