package app.editor;

/**
 * True for a segment of spacers, which rows drop at their edges.
 */
public final class SeparatorSegmentFilter<T> implements Mapper<Segment<T>, Boolean> {

    @Override
    public Boolean apply(Segment<T> segment) {
        // NORMAL segments give false.
        return segment.kind == Segment.Kind.SEPARATOR;
    }
}
