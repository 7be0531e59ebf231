package app.editor;

/**
 * Mapper that pulls the url out of an EmbedDetails; any other input type throws
 * ClassCastException.
 */
final class EmbedDetailsUrl implements Mapper {
    @Override
    public Object apply(Object t) {
        // Returns the field as it is, null included.
        return ((EmbedDetails) t).url;
    }
}
