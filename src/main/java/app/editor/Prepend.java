/*
 * Returns a new list with the element first, followed by every element of the given list.
 */
package app.editor;

import java.util.ArrayList;
import java.util.List;

public final class Prepend {
    public static <T> List<T> prepend(T t, List<T> list) {
        List<T> n = new ArrayList();
        n.add(t);
        n.addAll(list);
        return n;
    }
}
