package app.editor;

/**
 * Argument checks that fail fast.
 */
public final class ArgumentCheck {

    private ArgumentCheck() {}

    /**
     * Throws IllegalArgumentException when the argument is null.
     */
    public static void requireNonNull(Object argument) throws IllegalArgumentException {
        // The message does not name the argument, so the stack trace is what shows the caller.
        if (argument == null) {
            // Throws IllegalArgumentException, not NullPointerException; callers that catch it
            // rely on this type.
            throw new IllegalArgumentException("Illegal argument: null");
        }
    }
}
