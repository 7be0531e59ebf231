/*
 * Link-case matcher that EmbedVariant.equals uses once both variants are links. It keeps a link
 * embed and core, and apply casts its two arguments to those types before its equality test.
 */
package app.editor;

final class LinkMatcher implements BiMapper {
    private LinkEmbed link;
    private OEmbedCore core;

    LinkMatcher(LinkEmbed link, OEmbedCore core) {
        this.link = link;
        this.core = core;
    }

    public Object apply(Object link, Object core) {
        final LinkEmbed linkEmbed = (LinkEmbed) link;
        final OEmbedCore oEmbedCore = (OEmbedCore) core;
        return link.equals(linkEmbed) && core.equals(oEmbedCore);
    }
}
