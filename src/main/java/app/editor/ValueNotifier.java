package app.editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners and hands each dispatched value to every one of them through the invoker.
 */
public final class ValueNotifier<L, V> {

    private final BiMapper<L, V, ?> invoker;
    /**
     * Copy-on-write lets listeners be added during a dispatch, which then carries on over the list
     * as it was.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<L>();

    private ValueNotifier(BiMapper<L, V, ?> invoker) {
        this.invoker = invoker;
    }

    public static <L, V> ValueNotifier<L, V> create(BiMapper<L, V, ?> invoker) {
        return new ValueNotifier<L, V>(invoker);
    }

    public void add(L listener) {
        listeners.add(listener);
    }

    public void dispatch(V value) {
        for (L listener : listeners) {
            // The invoker's result is ignored.
            invoker.apply(listener, value);
        }
    }
}
