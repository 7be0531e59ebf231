package app.editor;

/**
 * A function that may throw a checked exception of type X.
 */
public interface ThrowingFunction<A, B, X extends Throwable> {

    /**
     * Callers must catch or declare X unless X is unchecked.
     */
    B apply(A input) throws X;
}
