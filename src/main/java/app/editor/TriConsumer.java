package app.editor;

/**
 * Receives three values and acts on them.
 */
public interface TriConsumer<A, B, C> {
    /**
     * This yields nothing; TriMapper is the form that returns a result.
     */
    void accept(A first, B second, C third);
}
