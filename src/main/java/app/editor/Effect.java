package app.editor;

/**
 * Receives a value and acts on it. As a function it yields Unit.
 */
public abstract class Effect<T> extends ValueConsumer<T> {
}
