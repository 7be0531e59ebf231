package app.editor;

/**
 * A function from one value to another.
 */
public interface Mapper<A, B> {

    /**
     * Whether null input or output is allowed is up to each mapper.
     */
    B apply(A input);
}
