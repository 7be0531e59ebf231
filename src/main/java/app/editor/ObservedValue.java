/*
 * Holds a value in an AtomicReference and calls its ChangeHandler after each set whose new value
 * is not equal to the previous one.
 */
package app.editor;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservedValue<T> {
	private final ChangeHandler<T> handler;
	private final AtomicReference<T> ref;

	private ObservedValue(T value, ChangeHandler<T> handler) {
		this.handler = handler;
		this.ref = new AtomicReference<T>(value);
	}

	public static <T> ObservedValue<T> of(T value, ChangeHandler<T> handler) {
		return new ObservedValue<T>(value, handler);
	}

	public void set(T value) {
		T old = ref.getAndSet(value);
		// Setting the same value again triggers no callback.
		if (!value.equals(old)) handler.onChange(old, value);
	}

	public T get() {
		return ref.get();
	}
}
