/*
 * Supplies two read-only iterators: a shared empty one, and a one-shot iterator over a single
 * value.
 */
package app.editor;

import java.util.Iterator;

public final class Iterators {
	@SuppressWarnings("unchecked")
	private static final Iterator<?> EMPTY = new Iterator<Object>() {
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public Object next() {
			throw new IllegalStateException("Empty iterator");
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove not supported");
		}
	};

	public static <T> Iterator<T> empty() {
		// The single shared instance can serve every element type, since it never yields an
		// element.
		return (Iterator<T>) EMPTY;
	}

	public static <T> Iterator<T> singleton(final T t) {
		return new Iterator<T>() {
			// Set by the first call to next, after which hasNext is false. A null value is still
			// returned once.
			private boolean consumed;

			@Override
			public boolean hasNext() {
				return !consumed;
			}

			@Override
			public T next() {
				if (consumed) throw new IllegalStateException("Iterator is empty");
				consumed = true;
				return t;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Remove not supported");
			}
		};
	}
}
