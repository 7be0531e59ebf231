package app.editor;

public final class Functions2 {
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
				return fn.getEditor();
			}
		};
	}

	/**
	 * Declaring Error as the throws type means callers need no checked-exception handling.
	 */
	public static <A> ThrowingThunkMapper<A, Error> asErrorSupplier(final Thunk<A> fn) {
		return throwingSupplier(fn);
	}

	/**
	 * Ignores its input and returns the same t on every call.
	 */
	public static <A, T> Mapper<A, T> constant(final T t) {
		return new Mapper<A, T>() {
			@Override
			public T apply(final A input) {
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
		return new BiMapper<Mapper<A, B>, A, B>() {
			public B apply(final Mapper<A, B> fn, final A a) {
				return fn.apply(a);
			}
		};
	}
}
