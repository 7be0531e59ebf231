package app.editor;

/**
 * Compares a link embed and its core to stored values; both must be equal.
 */
final class LinkMatcher implements BiMapper {
    private LinkEmbed link;
    private OEmbedCore core;

    LinkMatcher(LinkEmbed link, OEmbedCore core) {
        this.link = link;
        this.core = core;
    }

    public Object apply(Object other1, Object other2) {
        final LinkEmbed linkEmbed = (LinkEmbed) other1;
        final OEmbedCore oEmbedCore = (OEmbedCore) other2;
        return link.equals(linkEmbed) && core.equals(oEmbedCore);
    }
}
