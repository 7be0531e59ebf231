package app.editor;

/**
 * Composition and partial application of functions.
 */
public final class Functions {

    private Functions() {}

    /** A function that applies g, then f to its result. */
    public static <A, B, C> Mapper<A, C> compose(final Mapper<B, C> f, final Mapper<A, B> g) {
        return new Mapper<A, C>() {
            public final C apply(A input) {
                return f.apply(g.apply(input));
            }
        };
    }

    /** A consumer that applies the function, then gives its result to the consumer. */
    public static <A, B> Consumer_<A> composeConsumer(final Mapper<B, Unit> consumer, final Mapper<A, B> function) {
        return new Consumer_<A>() {
            public final void accept(A input) {
                consumer.apply(function.apply(input));
            }
        };
    }

    /**
     * A two-argument function that applies g, then f to the same first argument and g's result.
     */
    public static <A, B> BiMapper<A, B, B> composeBi(final BiMapper<A, B, B> f, final BiMapper<A, B, B> g) {
        return new BiMapper<A, B, B>() {
            public final B apply(A first, B second) {
                return f.apply(first, g.apply(first, second));
            }
        };
    }

    /** Fixes the first argument of a two-argument function. */
    public static <A, B, C> Mapper<B, C> curryBi(final BiMapper<A, B, C> function, final A first) {
        return new Mapper<B, C>() {
            public final C apply(B second) {
                return function.apply(first, second);
            }
        };
    }

    /** Fixes the first argument of a three-argument function. */
    public static <A, B, C, D> BiMapper<B, C, D> bindTri(final TriMapper<A, B, C, D> function, final A first) {
        return new BiMapper<B, C, D>() {
            public final D apply(B second, C third) {
                return function.apply(first, second, third);
            }
        };
    }

    /** Fixes the only argument of a function, deferring the call. */
    public static <A, B> Thunk<B> bindSupplier(final Mapper<A, B> function, final A input) {
        return new Thunk<B>() {
            public final B getEditor() {
                return function.apply(input);
            }
        };
    }
}
