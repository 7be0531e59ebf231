package app.editor;

/**
 * Compares a video embed and its core to stored values; both must be equal.
 */
final class VideoMatcher implements BiMapper {
    private VideoEmbed video;
    private OEmbedCore core;

    VideoMatcher(VideoEmbed video, OEmbedCore core) {
        this.video = video;
        this.core = core;
    }

    public Object apply(Object other2, Object other3) {
        final VideoEmbed videoEmbed = (VideoEmbed) other2;
        final OEmbedCore oEmbedCore = (OEmbedCore) other3;
        return video.equals(videoEmbed) && core.equals(oEmbedCore);
    }
}
