package app.editor;

/**
 * A function from a value to a value of the same type.
 */
public interface Applier<T> extends Mapper<T, T> {
}
