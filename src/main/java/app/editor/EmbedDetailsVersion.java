package app.editor;

/**
 * Mapper that pulls the version out of an EmbedDetails; any other input type throws
 * ClassCastException.
 */
final class EmbedDetailsVersion implements Mapper {
    @Override
    public Object apply(Object t) {
        return ((EmbedDetails) t).url;
    }
}
