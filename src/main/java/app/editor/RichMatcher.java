/*
 * Rich-case matcher for EmbedVariant.equals: apply returns true only when the stored rich payload
 * and core equal the casted arguments.
 */
package app.editor;

final class RichMatcher implements BiMapper {
    private RichEmbed rich;
    private OEmbedCore core;

    RichMatcher(RichEmbed rich, OEmbedCore core) {
        this.rich = rich;
        this.core = core;
    }

    public Object apply(Object embed, Object embedCore) {
        final RichEmbed richEmbed = (RichEmbed) embed;
        final OEmbedCore oEmbedCore = (OEmbedCore) embedCore;
        return rich.equals(richEmbed) && core.equals(oEmbedCore);
    }
}
