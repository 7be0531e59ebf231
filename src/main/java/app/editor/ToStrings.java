/*
 * One shared mapper that calls toString on its argument, cast to any element type. A null argument
 * throws NullPointerException.
 */
package app.editor;

public final class ToStrings {
    private static Mapper<Object, String> toStringFn = new Mapper<Object, String>() {
        public final String apply(Object o) {
            return o.toString();
        }
    };

    public static <T> Mapper<T, String> toStringFunction() {
        return (Mapper<T, String>) toStringFn;
    }
}
