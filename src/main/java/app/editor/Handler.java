package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class Handler<T> extends ValueConsumer<T> {
}
