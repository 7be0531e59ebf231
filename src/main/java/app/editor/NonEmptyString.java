/*
 * Mapper that returns true when the given String is non-empty. A non-String input throws
 * ClassCastException and a null input throws NullPointerException.
 */
package app.editor;

final class NonEmptyString implements Mapper {
    @Override
    public Object apply(Object t) {
        return Boolean.valueOf(!((String) t).isEmpty());
    }
}
