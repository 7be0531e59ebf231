package app.editor;

/**
 * A function of four arguments.
 */
public interface QuadMapper<A, B, C, D, R> {

    /**
     * Arguments are passed in declared order, from first to fourth.
     */
    R apply(A first, B second, C third, D fourth);
}
