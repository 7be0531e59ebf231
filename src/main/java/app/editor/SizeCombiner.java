/*
 * Unboxes a width and a height into an IntSize; a null argument throws NullPointerException while
 * unboxing.
 */
package app.editor;

final class SizeCombiner implements BiMapper {
    public Object apply(Object widthValue, Object heightValue) {
        final Integer width = (Integer) widthValue;
        final Integer height = (Integer) heightValue;
        return IntSize.of(width.intValue(), height.intValue());
    }
}
