/*
 * Declares a value that is loaded once on demand, tracking its LoadState and queuing consumers
 * until the load finishes. create wires up a LoadableValueImpl with fresh INITIAL state, an empty
 * value and an empty waiter list. load, reset and whenLoaded coordinate through that shared state.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Value loaded on demand. Consumers can wait for the load to finish.
 *
 * @param <T> type of the wrapped value
 */
public abstract class LoadableValue<T> {

    static final Log log = LogFactory.getLog(LoadableValue.class);

    public static <T> LoadableValue<T> create() {
        // The default source delivers an empty Maybe synchronously as soon as it is subscribed.
        return create(Outcome.<T>empty());
    }

    public static <T> LoadableValue<T> create(Outcome<T> source) {
        final List<ValueConsumer<Maybe<T>>> waiters = new ArrayList<ValueConsumer<Maybe<T>>>(2);

        final SynchronizedValue<LoadState> state = SynchronizedValue.of(LoadState.INITIAL);
        final SynchronizedValue<Maybe<T>> value = SynchronizedValue.of(Maybe.<T>empty());

        return new LoadableValueImpl<T>(state, value, waiters, source);
    }

    abstract public LoadState state();

    abstract public Maybe<T> value();

    abstract public void whenLoaded(ValueConsumer<Maybe<T>> consumer);

    abstract public void reset();

    abstract public void load();
}
