/*
 * Maps each key to a list of its values in push order, so peek returns the last value pushed, or
 * null when the key has none. removeValue drops the first equal value and deletes the key once its
 * list is empty. Without that deletion, peek would call get(-1) on the empty list. removeKey
 * discards every value of a key at once.
 */
package app.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a stack of values for each attribute key; the most recently pushed value is the current one.
 */
public final class AttributeStack {
    private final Map<Object, ArrayList<Object>> map = new HashMap(0);

    public AttributeStack() {
    }

    public final void push(Object key, Object value) {
        List list;
        if ((list = map.get(key)) == null) {
            list = new ArrayList();
            map.put(key, (ArrayList<Object>) list);
        }

        list.add(value);
    }

    public final Object peek(Object key) {
        ArrayList list;
        if ((list = map.get(key)) == null) {
            return null;
        } else {
            return list.get(list.size() - 1);
        }
    }

    public final void removeKey(Object key) {
        map.remove(key);
    }

    public final void removeValue(Object key, Object value) {
        List list;
        if ((list = map.get(key)) != null) {
            list.remove(value);
            if (list.isEmpty()) {
                map.remove(key);
            }
        }
    }
}
