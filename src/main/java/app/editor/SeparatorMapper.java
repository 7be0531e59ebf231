package app.editor;

/**
 * A mapper which tells whether a ListGroup is of type SEPARATOR.
 */
final class SeparatorMapper implements Mapper<ListGroup<Integer>, Boolean> {
    /**
     * True only for SEPARATOR groups; NORMAL gives false.
     */
    @Override
    public final Boolean apply(ListGroup<Integer> t) {
        return t.type == ListGroup.GroupType.SEPARATOR;
    }
}
