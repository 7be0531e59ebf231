package app.editor;

/**
 * Binary test on two list items; implementations define the relation.
 */
public interface ListItemPredicate {
    /**
     * Returns true if and only if the two {@link app.editor.ListItem} satisfy the predicate.
     * @param item1 List item 1.
     * @param item2 List item 2.
     * @return True if and only if the predicate is satisfied.
     */
    boolean test(ListItem item1, ListItem item2);
}
