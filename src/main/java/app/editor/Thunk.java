package app.editor;

/**
 * A deferred value, computed each time get is called. As a function it ignores its Unit
 * argument.
 */
public abstract class Thunk<T> implements Mapper<Unit, T> {

    public abstract T get();

    public final T apply(Unit unit) {
        // The Unit argument is never read; get is computed afresh on each call.
        return get();
    }
}
