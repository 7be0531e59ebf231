/*
 * Hands one Maybe from a producer to a consumer through a single-slot queue: put fills the slot,
 * and take blocks until a value arrives and then empties it.
 */
package app.editor;

import java.util.concurrent.ArrayBlockingQueue;

public final class BlockingCell<T> {
	private final ArrayBlockingQueue<Maybe<T>> queue = new ArrayBlockingQueue<Maybe<T>>(1);

	public void put(Maybe<T> value) {
		if (!queue.offer(value)) {
			throw new IllegalStateException("Cell already set");
		}
	}

	public Maybe<T> take() {
		try {
			return queue.take();
		}
		catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			return Maybe.empty();
		}
	}
}
