/*
 * Combines two Integer arguments, first and second, into an IntSize. A null argument throws
 * NullPointerException when it is unboxed.
 */
package app.editor;

final class SizeFactory implements BiMapper {
    @Override
    public Object apply(Object u, Object v) {
        return IntSize.of(((Integer) u).intValue(), ((Integer) v).intValue());
    }
}
