/*
 * Implements the load lifecycle INITIAL, LOADING, then LOADED or FAILED, with every read and
 * transition synchronized on the state holder. load subscribes to the Outcome with handlers that
 * store the value, set the state and notify queued waiters while holding that same lock.
 * whenLoaded queues a consumer until then, or calls it at once with the stored value.
 */
package app.editor;

import java.util.List;

/**
 * Standard implementation of LoadableValue.
 *
 * @param <T> type of loadable value
 */
final class LoadableValueImpl<T> extends LoadableValue<T> {

    final SynchronizedValue<LoadState> state;

    final SynchronizedValue<Maybe<T>> value;

    /**
     * Holds the consumers registered before the load completes; NotifyWaiters calls each one and
     * then clears the list.
     */
    final List<ValueConsumer<Maybe<T>>> waiters;

    private Outcome<T> source;

    LoadableValueImpl(SynchronizedValue<LoadState> state, SynchronizedValue<Maybe<T>> value, List<ValueConsumer<Maybe<T>>> waiters, Outcome<T> source) {

        this.state = state;
        this.value = value;
        this.waiters = waiters;
        this.source = source;
    }

    final public LoadState state() {
        synchronized (state) {
            return state.get();
        }
    }

    final public Maybe<T> value() {
        synchronized (state) {
            return value.get();
        }
    }

    @SuppressWarnings("unchecked")
    final public void whenLoaded(ValueConsumer<Maybe<T>> consumer) {
        synchronized (state) {
            final LoadState now = state.get();
            // A consumer added while still INITIAL waits until some later load completes.
            if (now == LoadState.INITIAL || now == LoadState.LOADING) {
                waiters.add(consumer);
            } else if (now == LoadState.FAILED || now == LoadState.LOADED) {
                // The consumer is called while the lock is held, so it must not block on another
                // thread that needs this lock.
                consumer.apply(value.get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    final public void load() {
        final ThunkAction notifyWaiters = new NotifyWaiters<T>(this);
        final Mapper<T, Unit> onSuccess = new LoadSuccessHandler<T>(this, notifyWaiters);
        final Mapper<Unit, Unit> onFailure = new LoadFailureHandler<T>(this, notifyWaiters);
        // A load may only start from INITIAL; calling load again without reset throws
        // IllegalStateException.
        synchronized (state) {
            final LoadState initial = state.get();
            if (initial != LoadState.INITIAL) {
                throw new IllegalStateException("Cannot load - in state: " + initial);
            }
            state.set(LoadState.LOADING);
            // Subscribing inside the lock means a synchronous source runs the handlers before load
            // returns. Java locks are reentrant, so the handlers re-entering synchronized(state)
            // on the same thread do not deadlock.
            source.subscribe(onSuccess, onFailure);
        }
    }

    final public void reset() {
        synchronized (state) {
            final LoadState now = state.get();
            // Reset is refused while LOADING and after FAILED, so a failed value stays failed and
            // cannot be loaded again.
            if (now == LoadState.INITIAL || now == LoadState.LOADED) {
                state.set(LoadState.INITIAL);
                value.set(Maybe.<T>empty());

            } else {
                log.trace("Not resetting state - in state: " + now);
            }

        }
    }
}
