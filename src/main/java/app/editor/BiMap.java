package app.editor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A one-to-one map that looks up in both directions.
 */
public final class BiMap<A, B> {

    /**
     * Insertion-ordered; a pair that replaces another moves to the end.
     */
    private final Map<A, B> forward = new LinkedHashMap<A, B>();
    private final Map<B, A> backward = new LinkedHashMap<B, A>();

    /**
     * Finds the value for a key; empty when the key is not held.
     */
    public final Mapper<A, Maybe<B>> forwardLookup = new Mapper<A, Maybe<B>>() {
        public Maybe<B> apply(A key) {
            // A key held with a null value also gives empty.
            return Maybe.ofNullable(forward.get(key));
        }
    };

    private BiMap() {
    }

    /**
     * A later pair replaces an earlier one with the same key or value.
     */
    public static <A, B> BiMap<A, B> fromPairs(List<Pair<A, B>> pairs) {
        BiMap<A, B> map = new BiMap<A, B>();
        for (Pair<A, B> pair : pairs) {
            // Drops the old pair of this key and the old pair of this value, which keeps the map
            // one-to-one. For example, (a,1), (b,2), (a,2) leaves only a=2.
            map.backward.remove(map.forward.remove(pair.first));
            map.forward.remove(map.backward.remove(pair.second));
            map.forward.put(pair.first, pair.second);
            map.backward.put(pair.second, pair.first);
        }
        return map;
    }

    /**
     * Finds the key that maps to the value; empty when no key does.
     */
    public Maybe<A> findBackward(B value) {
        return Maybe.ofNullable(backward.get(value));
    }
}
