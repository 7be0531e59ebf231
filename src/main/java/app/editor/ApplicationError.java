/*
 * Declares an unchecked Error type that can optionally wrap an underlying cause.
 */
package app.editor;

public final class ApplicationError extends Error {
    public ApplicationError() {
        super();
    }

    public ApplicationError(Throwable cause) {
        super(cause);
    }
}
