package app.editor;

/**
 * A function of two arguments that may throw a checked exception of type X.
 */
public interface ThrowingBiFunction<A, B, R, X extends Throwable> {

    /**
     * Callers must catch or declare X unless X is unchecked.
     */
    R apply(A first, B second) throws X;
}
