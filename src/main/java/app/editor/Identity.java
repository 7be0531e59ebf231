/*
 * Gives a mapper that returns its input unchanged, widened from type A to its supertype B.
 */
package app.editor;

public final class Identity {
    public static <B, A extends B> Mapper<A, B> identity() {
        return new Mapper<A, B>() {
            public final B apply(A a) {
                return a;
            }
        };
    }
}
