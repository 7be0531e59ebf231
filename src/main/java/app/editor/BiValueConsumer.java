package app.editor;

/**
 * Receives two values and acts on them.
 */
public abstract class BiValueConsumer<A, B> {

    /**
     * Implementations set their own rules for null arguments; nothing here checks them.
     */
    public abstract void accept(A first, B second);
}
