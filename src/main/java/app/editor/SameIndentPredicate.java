package app.editor;

/**
 * Groups list items that sit at the same indent in the document.
 */
final class SameIndentPredicate implements ItemPredicate {

    @Override
    public boolean test(ListItem one, ListItem two) {
        // Two items match only when their getDocumentIndex values are equal.
        return one.getDocumentIndex() == two.getDocumentIndex();
    }
}
