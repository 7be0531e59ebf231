/*
 * Maps a group to its own items list, returned without a copy.
 */
package app.editor;

import java.util.List;

/**
 * Gets the group items.
 */
final class ItemsMapper implements Mapper<ListGroup<Integer>, List<Integer>> {
    @Override
    public final List<Integer> apply(ListGroup<Integer> t) {
        return t.items;
    }
}
