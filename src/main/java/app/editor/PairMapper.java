package app.editor;

/**
 * Pairs its two arguments.
 */
final class PairMapper implements BiMapper {
    public Object apply(Object first, Object second) {
        return Pair.of(first, second);
    }
}
