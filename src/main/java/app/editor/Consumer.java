package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class Consumer<T> extends Effect<T> {
}
