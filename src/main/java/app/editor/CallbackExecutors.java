/*
 * Builds and combines ThunkAction and ValueConsumer callbacks. It offers shared no-op instances,
 * merges several callbacks into one, adapts callbacks that drop an argument or a supplier's
 * result, and wraps an action through Memoize. Each returned callback holds only the references
 * passed in and runs on the caller's thread.
 */
package app.editor;

public final class CallbackExecutors {
	// created without keeping a reference
	static {
		new ValueConsumer<ThunkAction>() {
			@Override
			public void accept(ThunkAction action) {
				action.run();
			}
		};
		new BiValueConsumer<Object, Object>() {
			@Override
			public void accept(final Object a, final Object b) {}
		};
	}

	public static <C extends Throwable> ThrowingThunk<C> emptyThrowing() {
		return new ThrowingThunk<C>() {
			@Override
			public void run() throws C {}
		};
	}

	public static final ThunkAction NOOP = new ThunkAction() {
		public void run() {}
	};

	/**
	 * Runs the callbacks in array order. An exception from one stops the rest, and an empty array
	 * gives a callback that does nothing.
	 */
	public static ThunkAction sequence(final ThunkAction... callbacks) {
		return new ThunkAction() {
			public void run() {
				for (ThunkAction cb : callbacks) {
					cb.run();
				}
			}
		};
	}

	public static <A> ValueConsumer<A> sequence(final ValueConsumer<A>... consumers) {
		return new ValueConsumer<A>() {
			public void accept(final A input) {
				for (ValueConsumer<A> cb : consumers) {
					cb.accept(input);
				}
			}
		};
	}

	public static <T> ValueConsumer<T> ignoring(final ThunkAction callback) {
		return new ValueConsumer<T>() {
			@Override
			public void accept(T o) {
				callback.run();
			}
		};
	}

	private static final ValueConsumer<?> NOOP_CONSUMER = new ValueConsumer<Object>() {
		@Override
		public void accept(final Object o) {}
	};

	/**
	 * One shared instance serves every type parameter, because it never touches its argument.
	 */
	@SuppressWarnings("unchecked")
	public static <V> ValueConsumer<V> noOpConsumer() {
		return (ValueConsumer<V>) NOOP_CONSUMER;
	}

	private static final TriConsumer<?, ?, ?> NOOP_TRICONSUMER = new TriConsumer<Object, Object, Object>() {
		@Override
		public void accept(final Object a, final Object b, final Object c) {}
	};

	@SuppressWarnings("unchecked")
	public static <A, B, C> TriConsumer<A, B, C> noOp3Consumer() {
		return (TriConsumer<A, B, C>) NOOP_TRICONSUMER;
	}

	public static ThunkAction threadSafe(final ThunkAction fn) {
		return Memoize.memoize(fn);
	}

	/**
	 * Calls the supplier only for its side effects and throws away the Unit it returns.
	 */
	public static ThunkAction fromSupplier(final Thunk<Unit> supplier) {
		return new ThunkAction() {
			public void run() {
				supplier.get();
			}
		};
	}
}
