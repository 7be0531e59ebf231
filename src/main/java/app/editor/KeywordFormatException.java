/*
 * Checked exception reporting a malformed keyword table stream, with a descriptive message.
 */
package app.editor;

public final class KeywordFormatException extends Exception {

    public KeywordFormatException(String message) {
        super(message);
    }
}
