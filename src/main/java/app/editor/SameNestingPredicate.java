/*
 * Holds when both items are outside any list (depth zero) or both are nested; depths 0 and 2 fail.
 */
package app.editor;

final class SameNestingPredicate implements ListItemPredicate {
    @SuppressWarnings({"PMD.OnlyOneReturn"})
    @Override
    public boolean test(final ListItem item1, final ListItem item2) {
        if (((item1.getDepth() == 0) && (item2.getDepth() == 0))
                || ((item1.getDepth() > 0) && (item2.getDepth() > 0))) {
            return true;
        }
        return false;
    }
}
