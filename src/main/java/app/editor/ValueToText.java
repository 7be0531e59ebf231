package app.editor;

/**
 * The text an embed's address field starts with: the address the embed was made from.
 */
final class ValueToText implements Mapper<EmbedDetails, String> {

    @Override
    public String apply(EmbedDetails details) {
        return details.url;
    }
}
