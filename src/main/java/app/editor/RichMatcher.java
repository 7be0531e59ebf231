package app.editor;

/**
 * Compares a rich embed and its core to stored values; both must be equal.
 */
final class RichMatcher implements BiMapper {
    private RichEmbed rich;
    private OEmbedCore core;

    RichMatcher(RichEmbed rich, OEmbedCore core) {
        this.rich = rich;
        this.core = core;
    }

    public Object apply(Object other1, Object other2) {
        final RichEmbed richEmbed = (RichEmbed) other1;
        final OEmbedCore oEmbedCore = (OEmbedCore) other2;
        return rich.equals(richEmbed) && core.equals(oEmbedCore);
    }
}
