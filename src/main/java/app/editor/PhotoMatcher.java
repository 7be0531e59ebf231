package app.editor;

/**
 * Compares a photo embed and its core to stored values; both must be equal.
 */
final class PhotoMatcher implements BiMapper {
    private PhotoEmbed photo;
    private OEmbedCore core;

    PhotoMatcher(PhotoEmbed photo, OEmbedCore core) {
        this.photo = photo;
        this.core = core;
    }

    public Object apply(Object other1, Object other2) {
        final PhotoEmbed photoEmbed = (PhotoEmbed) other1;
        final OEmbedCore oEmbedCore = (OEmbedCore) other2;
        return photo.equals(photoEmbed) && core.equals(oEmbedCore);
    }
}
