package app.editor;

/**
 * A deferred value whose computation may throw X. As a function it ignores its Unit argument.
 */
public abstract class ThrowingThunkMapper<B, X extends Throwable> implements ThrowingFunction<Unit, B, X> {

    public abstract B get() throws X;

    public final B apply(Unit unit) throws X {
        // The Unit argument is never read, so null works as well.
        return get();
    }
}
