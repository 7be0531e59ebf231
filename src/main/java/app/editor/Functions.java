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
                // g runs first: compose(f, g).apply(x) is f(g(x)).
                return f.apply(g.apply(input));
            }
        };
    }

    /** A consumer that applies the function, then gives its result to the consumer. */
    public static <A, B> Consumer_<A> composeConsumer(final Mapper<B, Unit> consumer, final Mapper<A, B> function) {
        return new Consumer_<A>() {
            public final void accept(A input) {
                // The Unit result of the consumer is dropped.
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
                // first goes to both calls; g's result takes the place of second for f.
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
            public final B get() {
                // The function runs again on every get; no result is kept.
                return function.apply(input);
            }
        };
    }

    // created without keeping a reference
    static {
        new Mapper<Boolean, Boolean>() {
            @Override
            public Boolean apply(final Boolean aBoolean) {
                return !aBoolean;
            }
        };
    }

    public static <A> Mapper<A, A> identity() {
        // A new instance on every call, so two results are never the same object.
        return new Mapper<A, A>() {
            @Override
            public A apply(final A t) {
                return t;
            }
        };
    }

    /**
     * Adds no exception of its own. Whatever fn throws unchecked passes straight through.
     */
    public static <A, T extends Throwable> ThrowingThunkMapper<A, T> throwingSupplier(final Thunk<A> fn) {
        return new ThrowingThunkMapper<A, T>() {
            @Override
            public A get() throws T {
                return fn.get();
            }
        };
    }

    /**
     * Declaring Error as the throws type means callers need no checked-exception handling.
     */
    public static <A> ThrowingThunkMapper<A, Error> asErrorSupplier(final Thunk<A> fn) {
        // T is inferred as Error here.
        return throwingSupplier(fn);
    }

    /**
     * Ignores its input and returns the same t on every call.
     */
    public static <A, T> Mapper<A, T> constant(final T t) {
        return new Mapper<A, T>() {
            @Override
            public T apply(final A input) {
                // The same t on every call; if t is mutable, later changes to it show.
                return t;
            }
        };
    }

    public static <A, B, T> BiMapper<A, B, T> constantBiFunction(final T t) {
        return new BiMapper<A, B, T>() {
            public T apply(final A a, final B b) {
                return t;
            }
        };
    }

    /**
     * Applies the first argument to the second.
     */
    public static <A, B> BiMapper<Mapper<A, B>, A, B> applyFunction() {
        // HandlerList.create uses this to call each stored mapper with the dispatched value.
        return new BiMapper<Mapper<A, B>, A, B>() {
            public B apply(final Mapper<A, B> fn, final A a) {
                return fn.apply(a);
            }
        };
    }
}
