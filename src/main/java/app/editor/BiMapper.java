package app.editor;

/**
 * A function of two arguments.
 */
public interface BiMapper<A, B, C> {

    /**
     * Implementations set their own rules for null arguments; nothing here checks them.
     */
    C apply(A first, B second);
}
