package app.editor;

/**
 * A deferred action with no argument and no result. As a deferred value it yields Unit.
 */
public abstract class ThunkAction extends Thunk<Unit> {

    public abstract void run();

    public final Unit get() {
        // The action runs on every call; the result is always Unit.INSTANCE.
        run();
        return Unit.INSTANCE;
    }
}
