/*
 * Map helpers that turn lookups into Maybe values and build a HashMap from a list of pairs.
 */
package app.editor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Maps {
    public static <K, V> Mapper<K, Maybe<V>> lookup(final Map<K, V> map) {
        return new Mapper<K, Maybe<V>>() {
            public final Maybe<V> apply(K key) {
                return Maps.getOptional(map, key);
            }
        };
    }

    public static <K, V> Maybe<V> getOptional(Map<K, V> map, K key) {
        // containsKey is checked instead of testing get for null, so a key mapped to null goes to
        // Maybe.some rather than being treated as absent.
        return map.containsKey(key) ? Maybe.some(map.get(key)) : Maybe.empty();
    }

    public static <K, V> Map<K, V> toMap(List<Pair<K, V>> list) {
        Map<K, V> map = new HashMap(list.size());
        for (Pair<K, V> p : list) {
            // With duplicate keys, the last pair wins.
            map.put(p.first, p.second);
        }
        return map;
    }
}
