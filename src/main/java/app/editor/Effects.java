package app.editor;

/**
 * Effects that need no state.
 */
public final class Effects {

    private Effects() {
    }

    /** An effect that ignores its value. */
    public static <T> Consumer_<T> noOp() {
        // A new instance on each call. accept ignores any value, null too.
        return new Consumer_<T>() {
            @Override
            public void accept(T value) {
            }
        };
    }
}
