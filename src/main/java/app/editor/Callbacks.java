package app.editor;

/**
 * Callbacks that do nothing, for the branch that has nothing to do.
 */
public final class Callbacks {

    private Callbacks() {}

    /** Does nothing and gives Unit. */
    public static final Mapper<Unit, Unit> DIRECT = new Mapper<Unit, Unit>() {
        // Gives back the same Unit it was given.
        public final Unit apply(Unit unit) {
            return unit;
        }
    };

    /** Does nothing, never throws, and gives Unit. */
    public static <X extends Throwable> ThrowingThunkMapper<Unit, X> throwingDirect() {
        // A new instance per call, so each caller gets its own X; it never throws.
        return new ThrowingThunkMapper<Unit, X>() {
            public final Unit get() {
                return Unit.INSTANCE;
            }
        };
    }
}
