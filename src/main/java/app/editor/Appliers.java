package app.editor;

/**
 * Ready-made appliers.
 */
public final class Appliers {

    private Appliers() {
    }

    /** The applier that returns its argument. */
    public static <T> Applier<T> identity() {
        // A new instance on every call; do not compare appliers by identity.
        return new Applier<T>() {
            @Override
            public T apply(T value) {
                return value;
            }
        };
    }
}
