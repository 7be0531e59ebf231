package app.editor;

/**
 * Type tests on values.
 */
public final class TypeChecks {

    private TypeChecks() {
    }

    /** Whether the value is an instance of the type; null is not. */
    public static boolean isInstance(Object value, Class<?> type) {
        // This matches subclasses and implementers too, not only the exact class.
        return type.isInstance(value);
    }
}
