package app.editor;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A simple object pool.
 */
public final class Interner<T> {
    /**
     * Weak keys let pooled objects be collected once nothing else refers to them. The value is the
     * key itself, so an entry keeps its own key reachable.
     */
    private final Map<T,T> pool = new WeakHashMap<T,T>();

    /**
     * Remember {@code object} for later. If we've already remembered an equal object, use it instead.
     */
    public final T intern(T object) {
        // Equality follows equals and hashCode. A null object is stored and returned as-is.
        T existing = pool.get(object);
        if (existing==null) {
            pool.put(object, object);
            return object;
        }
        return existing;
    }
}
