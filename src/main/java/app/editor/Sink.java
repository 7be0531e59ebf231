package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class Sink<T> extends Effect<T> {
}
