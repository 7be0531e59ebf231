package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class ConsumerThunk<T> {

    /**
     * Unlike Consumer, this type does not extend Effect.
     */
    public abstract void accept(T value);
}
