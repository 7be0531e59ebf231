package app.editor;

/**
 * A deferred value, computed each time getEditor is called. As a function it ignores its Unit
 * argument.
 */
public abstract class Thunk<T> implements Mapper<Unit, T> {

    public abstract T getEditor();

    public final T apply(Unit unit) {
        return getEditor();
    }
}
