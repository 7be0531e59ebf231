package app.editor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Lock-guarded holder of one value, null after create(). asSupplier reads the current value on
 * each call, not a snapshot.
 */
public final class Observable2<T> {
	private final AtomicReference<T> value = new AtomicReference<T>();
	public final Thunk<T> asSupplier;

	private Observable2() {
		// created without keeping a reference
		new ValueConsumer<T>() {
			@Override
			public void accept(T t) {
				set(t);
			}
		};

		asSupplier = new Thunk<T>() {
			@Override
			public T getEditor() {
				return get();
			}
		};
	}

	public synchronized void set(T t) {
		value.set(t);
	}

	public synchronized T get() {
		return value.get();
	}

	public static <T> Observable2<T> create() {
		return new Observable2<T>();
	}

	public static <T> Observable2<T> of(T t) {
		final Observable2<T> o = new Observable2<T>();
		o.set(t);
		return o;
	}
}
