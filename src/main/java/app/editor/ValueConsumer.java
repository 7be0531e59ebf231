package app.editor;

/**
 * Receives a value and acts on it.
 */
public abstract class ValueConsumer<T> extends ConsumerThunk<T> {
}
