package app.editor;

/**
 * Thrown when an entry can't be written to a file store.
 */
public class EntryException extends Exception {

    public EntryException(String message) {
        // Carries a message only, never a cause.
        super(message);
    }
}
