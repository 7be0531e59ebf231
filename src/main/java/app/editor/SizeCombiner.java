package app.editor;

final class SizeCombiner implements BiMapper {
    public Object apply(Object anInteger, Object anInteger2) {
        final Integer width = (Integer) anInteger;
        final Integer height = (Integer) anInteger2;
        return DeletionOperation.of(width.intValue(), height.intValue());
    }
}
