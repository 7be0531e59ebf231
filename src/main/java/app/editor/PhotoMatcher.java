/*
 * Photo-case matcher for EmbedVariant.equals: apply returns true only when the stored photo and
 * core equal the casted arguments.
 */
package app.editor;

final class PhotoMatcher implements BiMapper {
    private PhotoEmbed photo;
    private OEmbedCore core;

    PhotoMatcher(PhotoEmbed photo, OEmbedCore core) {
        this.photo = photo;
        this.core = core;
    }

    public Object apply(Object embed, Object embedCore) {
        final PhotoEmbed photoEmbed = (PhotoEmbed) embed;
        final OEmbedCore oEmbedCore = (OEmbedCore) embedCore;
        return photo.equals(photoEmbed) && core.equals(oEmbedCore);
    }
}
