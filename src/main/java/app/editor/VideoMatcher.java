/*
 * Video-case matcher for EmbedVariant.equals: apply returns true only when the stored video and
 * core equal the casted arguments.
 */
package app.editor;

final class VideoMatcher implements BiMapper {
    private VideoEmbed video;
    private OEmbedCore core;

    VideoMatcher(VideoEmbed video, OEmbedCore core) {
        this.video = video;
        this.core = core;
    }

    public Object apply(Object embed, Object embedCore) {
        final VideoEmbed videoEmbed = (VideoEmbed) embed;
        final OEmbedCore oEmbedCore = (OEmbedCore) embedCore;
        return video.equals(videoEmbed) && core.equals(oEmbedCore);
    }
}
