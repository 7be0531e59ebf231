package app.editor;

/**
 * Thrown when an entry can't be removed from a file store.
 */
public class RemoveException extends Exception {

    /**
     * Carries only a message; no cause is attached.
     */
    public RemoveException(String message) {
        super(message);
    }
}
