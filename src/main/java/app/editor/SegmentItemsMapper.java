package app.editor;

import java.util.List;

/**
 * The items of a segment.
 */
public final class SegmentItemsMapper<T> implements Mapper<Segment<T>, List<T>> {

    @Override
    public List<T> apply(Segment<T> segment) {
        // Returns the segment's own list, not a copy.
        return segment.items;
    }
}
