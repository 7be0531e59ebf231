package app.editor;

/**
 * A value made on request.
 */
public interface Producer<T> {
    T get();
}
