/*
 * Appends the string the mapper gives for each value, in the collection's iteration order, with no
 * separator. An empty collection gives an empty string.
 */
package app.editor;

import java.util.Collection;

public final class Joiners {
    public static <T> String joinMapped(Collection<T> values, Mapper<T, String> mapper) {
        StringBuilder buf = new StringBuilder();
        for (T value : values) {
            buf.append(mapper.apply(value));
        }
        return buf.toString();
    }
}
