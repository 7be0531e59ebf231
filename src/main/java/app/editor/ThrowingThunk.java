package app.editor;

/**
 * A deferred action that may throw X. As a deferred value it yields Unit.
 */
public abstract class ThrowingThunk<X extends Throwable> extends ThrowingThunkMapper<Unit, X> {

    public abstract void run() throws X;

    public final Unit get() throws X {
        // run is called on every get; nothing is cached between calls.
        run();
        return Unit.INSTANCE;
    }
}
