/*
 * Comparison functions that return an Ordering. integerOrder compares two Integers by their int
 * values, so apply(3, 5) gives LT.
 */
package app.editor;

public abstract class Comparators<T> implements BiMapper<T, T, Ordering> {
    public static BiMapper<Integer, Integer, Ordering> integerOrder = new Comparators<Integer>() {
        @Override
        public final Ordering apply(Integer a, Integer b) {
            // Unboxing throws NullPointerException if either argument is null.
            if (a.intValue() > b.intValue()) {
                return Ordering.GT;
            }
            if (a.intValue() < b.intValue()) {
                return Ordering.LT;
            }
            return Ordering.EQ;
        }
    };

    public abstract Ordering apply(T t, T t2);
}
