/*
 * Makes callbacks that fail on use: an action and a supplier that throw a RuntimeException with a
 * fixed message, and a mapper that rethrows any Throwable as unchecked.
 */
package app.editor;

public final class ErrorMessages {
	public static ThunkAction fail(final String message) {
		return new ThunkAction() {
			public void run() {
				throw new RuntimeException(message);
			}
		};
	}

	public static <A> Thunk<A> failSupplier(final String message) {
		return new Thunk<A>() {
			@Override
			public A get() {
				throw new RuntimeException(message);
			}
		};
	}

	public static <T> Mapper<Throwable, T> rethrower() {
		return new Mapper<Throwable, T>() {
			@Override
			public T apply(Throwable input) {
				if (input instanceof Error) throw (Error) input;
				if (input instanceof RuntimeException) throw (RuntimeException) input;
				// A checked exception is wrapped, and it stays reachable as the cause.
				throw new RuntimeException(input);
			}
		};
	}
}
