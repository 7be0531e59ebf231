package app.editor;

/**
 * Argument checks that fail fast with a NullPointerException on a null value.
 */
public final class Checks {

    private Checks() {
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Same check as requireNonNull, under a second name.
     */
    public static void nonNull(Object value) {
        requireNonNull(value);
    }
}
