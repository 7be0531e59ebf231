package app.editor;

import javax.swing.text.AttributeSet;

/**
 * Reads typed values out of attribute sets.
 */
public final class AttributeUtil {

    private AttributeUtil() {
    }

    /** The attribute's value as a whole number; empty when it is absent or not a number. */
    public static Maybe<Integer> getIntegerAttribute(AttributeSet attributes, Object key) {
        Object value = attributes.getAttribute(key);
        // Any value type is read through toString and trimmed first, so " 12 " gives 12.
        return value == null ? Maybe.<Integer>empty() : NumberParser.parseIntResult(value.toString().trim()).value();
    }
}
