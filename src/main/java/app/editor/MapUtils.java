package app.editor;

import java.util.Collection;
import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /**
     * Removes the entries of the given keys from the map.
     */
    public static <K, V> void removeAll(Map<K, V> map, Collection<? extends K> keys) {
        // Keys absent from the map are passed over.
        for (K key : keys) {
            map.remove(key);
        }
    }
}
