/*
 * Maps an attribute set to the one held in an AbstractDocument.AbstractElement's attributes field;
 * any other set passes through unchanged. The reader is built once: the field found by
 * ClassLoaders.findField is wrapped in an AttributeFieldReader, with Functions.identity() as the
 * alternative. getAttributeSetList expects the resolved set to be an AttributeStoreProvider and
 * throws IllegalStateException if it is not.
 */
package app.editor;

import java.lang.reflect.Field;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;

/**
 * Reads the attribute set stored inside document elements and exposes it as an {@link AttributeSetList}.
 */
public final class ElementAttributeResolver {
    private static final Mapper<AttributeSet, AttributeSet> elementCache = ClassLoaders.findField(AbstractDocument.AbstractElement.class, "attributes").mapOr(new Mapper() {
      @Override
      public final Object apply(Object field) {
        return new AttributeFieldReader((Field) field);
      }
    }, Functions.identity());

    public ElementAttributeResolver() {}

    public static AttributeSet resolve(AttributeSet attrs) {
        return attrs instanceof AbstractDocument.AbstractElement ? elementCache.apply(attrs) : attrs;
    }

    public static AttributeSetList getAttributeSetList(AttributeSet attrs) {
        AttributeSet resolved;
        if ((resolved = resolve(attrs)) instanceof AttributeStoreProvider) {
            return ((AttributeStoreProvider) resolved).getStore();
        } else {
            throw new IllegalStateException("Expected an ASL " + resolved.getClass());
        }
    }
}
