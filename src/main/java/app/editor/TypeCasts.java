package app.editor;

/**
 * Checked casts that give nothing, rather than throw, when the value is not of the type.
 */
public final class TypeCasts {

    private TypeCasts() {}

    /** The value as a T, or empty when it is null or not a T. */
    public static <T> Maybe<T> castOrEmpty(Object value, Class<T> type) {
        // isInstance is false for null, so null gives empty rather than some(null).
        return type.isInstance(value) ? Maybe.some(type.cast(value)) : Maybe.<T>empty();
    }

    /** The value as a T, or null when it is null or not a T. */
    public static <T> T castOrNull(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** castOrEmpty as a function. */
    public static <A, T> Mapper<A, Maybe<T>> castFunction(final Class<T> type) {
        // Each call makes a new Mapper that keeps type for every later value.
        return new Mapper<A, Maybe<T>>() {
            public final Maybe<T> apply(A value) {
                return castOrEmpty(value, type);
            }
        };
    }
}
