package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class ValueConsumer<T> {

    public abstract void accept(T value);
}
