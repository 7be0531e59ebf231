package app.editor;

/**
 * Action on a value, with no result. Every user extends it and overrides accept.
 */
public abstract class Callback<T> extends Consumer_<T> {
}
