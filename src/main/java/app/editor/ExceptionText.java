package app.editor;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text forms of throwables for logs and error lists.
 */
public final class ExceptionText {

    private ExceptionText() {}

    /** The class name and message, on one line. */
    public static String describe(Throwable throwable) {
        // Throwable.toString gives the class name, then ": " and the localized message when there
        // is one.
        return throwable.toString();
    }

    /** The full stack trace, causes included. */
    public static String asText(Throwable throwable) {
        final StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
