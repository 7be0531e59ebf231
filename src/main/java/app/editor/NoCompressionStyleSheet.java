package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleContext;
import javax.swing.text.html.StyleSheet;

/**
 * A StyleSheet implementation that will never compress the attribute sets used.
 */
public abstract class NoCompressionStyleSheet extends StyleSheet {
    /**
     * Adds the resolved attributes to the old set, in place if it is already one of our
     * own mutable sets, otherwise to a copy of it.
     * @param old old attrubutes
     * @param add second attributes
     * @return merged attributes
     */
    public final AttributeSet addAttributes(AttributeSet old, AttributeSet add) {
        // The incoming set is resolved first, and only the resolved form is merged.
        AttributeSet resolvedAdd = ResolvedAttributes.resolveAll(add);
        // Our own sets are changed in place, so anyone holding old sees the change. Other sets are
        // copied and left untouched. The cast relies on AttributeSetAdapter being a
        // MutableAttributeSet.
        if (old instanceof AttributeSetAdapter) {
            MutableAttributeSet as = (MutableAttributeSet)old;
            as.addAttributes(resolvedAdd);
            return as;
        } else {
            MutableAttributeSet as = AttributeCopier.copyOf(old);
            as.addAttributes(resolvedAdd);
            return as;
        }
    }

    /**
     * Removes the resolved attributes from the old set, in place if it is already one of our
     * own mutable sets, otherwise from a copy of it.
     * @param old old attributes
     * @param remove attributes to remove
     * @return the new set
     */
    public final AttributeSet removeAttributes(AttributeSet old, AttributeSet remove) {
        // The same in-place or copy rule as addAttributes applies here.
        AttributeSet resolvedAdd = ResolvedAttributes.resolveAll(remove);
        if (old instanceof AttributeSetAdapter) {
            MutableAttributeSet as = (MutableAttributeSet)old;
            as.removeAttributes(resolvedAdd);
            return as;
        } else {
            MutableAttributeSet as = AttributeCopier.copyOf(old);
            as.removeAttributes(resolvedAdd);
            return as;
        }
    }

    /**
     * gets an empty set.
     * @return attributes
     */
    public final AttributeSet getEmptySet() {
        return AttributeCopier.createDefault();
    }

    /**
     * Creates a duplicate copy.
     * @param attr attributeset to copy from.
     * @return new copy
     */
    protected MutableAttributeSet createLargeAttributeSet(AttributeSet attr) {
        // Every set, whatever its size, is built here as a copy.
        return AttributeCopier.copyOf(attr);
    }

    /**
     * This is never called because compression is disabled.
     * @param attr attribute set to copy.
     * @return compressed attribute set
     */
    protected StyleContext.SmallAttributeSet createSmallAttributeSet(AttributeSet attr) {
        // StyleContext builds small sets only for attribute counts up to the compression
        // threshold. No count reaches Integer.MIN_VALUE, so StyleContext never reaches this
        // method.
        throw new IllegalStateException("This should never be called.  We've modified getCompressionThreshold() to force this.");
    }

    /**
     * Overriding this to an unsatisfiable limit so that the compression is never turned on.
     * @return fixed num
     */
    protected int getCompressionThreshold() { return Integer.MIN_VALUE; }
}
