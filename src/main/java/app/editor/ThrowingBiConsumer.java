package app.editor;

/**
 * Acts on two values and may throw.
 */
public interface ThrowingBiConsumer<A, B, X extends Throwable> {

    /**
     * With X as RuntimeException, callers need not catch anything.
     */
    void accept(A first, B second) throws X;
}
