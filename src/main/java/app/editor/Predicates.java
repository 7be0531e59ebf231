/*
 * Tells whether any element meets the predicate, stopping at the first match. An empty iterable
 * gives false.
 */
package app.editor;

public final class Predicates {
    public static <T> boolean anyMatch(Mapper<T, Boolean> predicate, Iterable<T> list) {
        for (T elem : list) {
            if (predicate.apply(elem).booleanValue()) {
                return true;
            }
        }
        return false;
    }
}
