package app.editor;

/**
 * Reads numbers typed by the user.
 */
public final class Numbers {

    private Numbers() {
    }

    /** The number in the text, or the default when there is none. */
    public static double parseDouble(String text, int defaultValue) {
        try {
            // Surrounding whitespace is trimmed. Null is caught as a NullPointerException and
            // gives the default, widened to double.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
