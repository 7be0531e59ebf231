package app.editor;

/**
 * Thrown when pasted HTML can't be inserted by the HTML inserter, so the caller falls back to the
 * plain HTML insert.
 */
public final class InsertFailedException extends Exception {

    public InsertFailedException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause for the fallback caller.
     */
    public InsertFailedException(Throwable cause) {
        super(cause);
    }
}
