package app.editor;

/**
 * A function of three arguments.
 */
public interface TriMapper<A, B, C, D> {

    /**
     * This is the three-argument form of Mapper, returning a D.
     */
    D apply(A first, B second, C third);
}
