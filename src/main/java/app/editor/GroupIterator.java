/*
 * Walks a sorted set in runs of adjacent items that a predicate puts in the same group, yielding
 * the last item of each run.
 */
package app.editor;

import java.util.Iterator;
import java.util.SortedSet;

public final class GroupIterator {

    private final Iterator iterator;
    private ListItem current;
    private final ItemPredicate grouper;

    /**
     * The set's order must put group members next to each other; an empty set leaves current null.
     */
    public GroupIterator(final SortedSet listItems, final ItemPredicate sameGroupFn) {
        iterator = listItems.iterator();
        if (iterator.hasNext()) current = (ListItem)iterator.next();
        grouper = sameGroupFn;
    }

    public final ListItem getCurrent() {
        return current;
    }

    // Advances past the current group and returns its last item.
    public final ListItem nextGroup() {
        ListItem last = current;
        while (iterator.hasNext()) {
            final ListItem latest = (ListItem)iterator.next();
            // Each item is compared with the group's first item, not its neighbour. Example: a, a,
            // b returns the second a and leaves b current; at the end current becomes null.
            if (!grouper.test(current, latest)) {
                current = latest;
                return last;
            }
            last = latest;
        }
        current = null;
        return last;
    }

    static {
        SAME_GROUP = new ItemPredicate() {
            public final boolean test(final ListItem one, final ListItem two) {
                return one.hasSameAttributes(two) && one.getDepth() == two.getDepth();
            }
        };
    }

    public static final ItemPredicate SAME_GROUP;

}
