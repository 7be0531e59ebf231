package app.editor;

import java.util.List;

/**
 * A group of items of a given kind: a normal group or a separator.
 *
 * @param <T> The type of objects grouped together.
 */
public final class ListGroup<T> {
    /**
     * The list of items grouped together.
     */
    public final List<T> items;
    /** What it is. */
    public final GroupType type;

    /** The kind of a group. */
    public enum GroupType {
        /** A regular group of items. */
        NORMAL,
        /** A separator between one section and the next. */
        SEPARATOR
    }

    /** Factory. */
    public static <T> ListGroup<T> of(List<T> items, GroupType type) {
        return new ListGroup<T>(items, type);
    }

    /**
     * The list is kept as given, not copied, so later changes to it show in the group.
     */
    private ListGroup(List<T> items, GroupType type) {
        this.items = items;
        this.type = type;
    }

    @Override
    public final String toString() {
        // For example "<Group separator: [1, 2]>".
        return "<Group " + type.toString().toLowerCase() + ": " + items + ">";
    }

    /**
     * Two groups are equal when their types match and their item lists are equal by List.equals.
     */
    @Override
    public final boolean equals(Object other) {
        return other instanceof ListGroup
                && type == ((ListGroup<T>) other).type
                && items.equals(((ListGroup<T>) other).items);
    }

}
