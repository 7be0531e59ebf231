package app.editor;

/**
 * Receives the values meant for an element of type E when there is no element to give them to:
 * the HTML of a new embed goes in at the caret, where that of an edited one replaces its element.
 */
public abstract class Fallback<E, T> extends ValueConsumer<T> {
}
