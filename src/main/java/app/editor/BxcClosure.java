package app.editor;

/**
 * Pairs its two arguments.
 */
final class BxcClosure implements BiMapper {
    public Object apply(Object first, Object second) {
        return Pair.of(first, second);
    }
}
