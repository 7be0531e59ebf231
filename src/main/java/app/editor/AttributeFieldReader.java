package app.editor;

import java.lang.reflect.Field;

import javax.swing.text.AttributeSet;

/**
 * Helper class to get the {@code AttributeSet} from a field instance.
 */
final class AttributeFieldReader implements Mapper {
    private Field field;

    AttributeFieldReader(Field field) {
        this.field = field;
    }

    private AttributeSet readAttributes(AttributeSet attributeSet) {
        try {
            // If access is refused, the element itself is returned as its own attribute set.
            return (AttributeSet)field.get(attributeSet);
        } catch (IllegalAccessException e) {
            return attributeSet;
        }
    }

    /**
     * Retrieves the field value of the supplied element from the internal field.
     *
     * @param el The Element to get the value of.
     * @return The AttributeSet of the field, or the element if it could not be retrieved.
     */
    @Override
    public final Object apply(Object el) {
        return readAttributes((AttributeSet) el);
    }
}
