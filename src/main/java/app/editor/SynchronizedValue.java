/*
 * Holds one value behind a synchronized get and set. It also exposes get as a Thunk through
 * asSupplier, so readers can be given a supplier.
 */
package app.editor;

import java.util.concurrent.atomic.AtomicReference;

public final class SynchronizedValue<T> {
	private final AtomicReference<T> value = new AtomicReference<T>();
	public final Thunk<T> asSupplier;

	private SynchronizedValue() {
		// created without keeping a reference
		new ValueConsumer<T>() {
			@Override
			public void accept(T t) {
				set(t);
			}
		};

		asSupplier = new Thunk<T>() {
			@Override
			public T get() {
				// Calls the outer synchronized get on every use, so each call reads the latest
				// value that was set.
				return SynchronizedValue.this.get();
			}
		};
	}

	public synchronized void set(T t) {
		value.set(t);
	}

	public synchronized T get() {
		return value.get();
	}

	/**
	 * create starts the value at null, while of sets the given value before returning.
	 */
	public static <T> SynchronizedValue<T> create() {
		return new SynchronizedValue<T>();
	}

	public static <T> SynchronizedValue<T> of(T t) {
		final SynchronizedValue<T> o = new SynchronizedValue<T>();
		o.set(t);
		return o;
	}
}
