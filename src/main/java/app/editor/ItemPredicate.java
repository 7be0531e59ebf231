package app.editor;

/**
 * Tells whether two list items belong to the same group.
 */
public interface ItemPredicate {

    /**
     * True when one and two belong to the same group.
     */
    boolean test(ListItem one, ListItem two);
}
