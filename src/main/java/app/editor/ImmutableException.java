/*
 * Unchecked exception for writes to a read-only set, with a fixed message text.
 */
package app.editor;

public final class ImmutableException extends RuntimeException {
    public String getMessage() {
        return "I am immutable.  You cannot subvert my pureness";
    }
}
