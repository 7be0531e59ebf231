/*
 * Small adapters between function types: a constant supplier, a mapper that applies a Unit-taking
 * function, and a plain supplier viewed as a throwing supplier.
 */
package app.editor;

public final class Wrappers {
	public static <T> Thunk<T> constantSupplier(final T t) {
		return new Thunk<T>() {
			@Override
			public T get() {
				return t;
			}
		};
	}

	public static <A extends Mapper<Unit, B>, B> Mapper<A, B> applyToUnit() {
		return new Mapper<A, B>() {
			public B apply(final A fn) {
				// Passes the shared Unit.INSTANCE, so every function receives the same argument.
				return fn.apply(Unit.INSTANCE);
			}
		};
	}

	/**
	 * Same behaviour as Functions.throwingSupplier: the supplier's own exceptions pass through.
	 */
	public static <T, X extends Throwable> ThrowingThunkMapper<T, X> throwingSupplier(final Thunk<T> supplier) {
		return new ThrowingThunkMapper<T, X>() {
			@Override
			public T get() throws X {
				return supplier.get();
			}
		};
	}

}
