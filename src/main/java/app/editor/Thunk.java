package app.editor;

/**
 * A deferred value, computed each time getEditor is called.
 */
public abstract class Thunk<T> {

    public abstract T getEditor();
}
