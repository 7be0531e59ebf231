/*
 * Holds a value that can be assigned only once. set fails with a RuntimeException if the cell is
 * already filled, get fails until it is filled, and setIfUnset assigns only when the cell is
 * empty. All instance methods are synchronized on the instance, so the check and the fill happen
 * as one step.
 */
package app.editor;

import java.util.concurrent.atomic.AtomicReference;

public final class WriteOnceValue<T> {
	private final AtomicReference<Maybe<T>> cell = new AtomicReference<Maybe<T>>(Maybe.<T>empty());

	private WriteOnceValue() {
		// created without keeping a reference
		new Thunk<Boolean>() {
			@Override
			public Boolean get() {
				return isSet();
			}
		};
		new ValueConsumer<T>() {
			@Override
			public void accept(T value) {
				set(value);
			}
		};
		new ValueConsumer<T>() {
			@Override
			public void accept(T value) {
				setIfUnset(value);
			}
		};
	}

	public synchronized void set(final T t) {
		cell.get().runOrElse(ErrorMessages.fail("Value already set"), new ThunkAction() {
			public void run() {
				cell.set(Maybe.<T>some(t));
			}
		});
	}

	public synchronized T get() {
		return getCell().orFail("Value not yet set");
	}

	public synchronized Maybe<T> getCell() {
		return cell.get();
	}

	public synchronized boolean isSet() {
		return getCell().isPresent();
	}

	public static <T> WriteOnceValue<T> create() {
		return new WriteOnceValue<T>();
	}

	public static <T> WriteOnceValue<T> of(T value) {
		final WriteOnceValue<T> writeOnce = new WriteOnceValue<T>();
		writeOnce.set(value);
		return writeOnce;
	}

	public synchronized void setIfUnset(T value) {
		// Reentrant locking lets this synchronized method call isSet and set, which lock the same
		// monitor.
		if (!isSet()) {
			set(value);
		}
	}
}
