/*
 * Swaps the argument order of a two-argument function, so flip(f).apply(b, a) calls f.apply(a, b).
 */
package app.editor;

public final class Flip {
    public static <A, B, C> BiMapper<B, A, C> flip(final BiMapper<A, B, C> function) {
        return new BiMapper<B, A, C>() {
            public final C apply(B b, A a) {
                return function.apply(a, b);
            }
        };
    }
}
