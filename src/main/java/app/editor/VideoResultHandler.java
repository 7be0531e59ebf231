package app.editor;

import javax.swing.JPanel;

/**
 * Fills the size fields from the video answer and shows its thumbnail, if there is one.
 */
final class VideoResultHandler extends PairConsumer {
    private SizeChooser chooser;
    private JPanel panel;

    VideoResultHandler(SizeChooser embedState, JPanel resultsPanel) {
        chooser = embedState;
        panel = resultsPanel;
    }

    public void accept(Object videoObject, Object coreObject) {
        VideoEmbed video = (VideoEmbed) videoObject;
        OEmbedCore core = (OEmbedCore) coreObject;
        // No size while the fields are set, so the last answer's ratio does not rescale them.
        chooser.setSizes(Maybe.<IntSize>empty());
        chooser.setHeight(EmbedPanelFactory.firstStringValue(video.height));
        chooser.setWidth(EmbedPanelFactory.firstStringValue(video.width));
        chooser.setSizes(Maybe.zip(video.width, video.height, new SizeCombiner()));
        // Without a thumbnail the preview is left empty, not loading.
        new ClearPanelTask(panel).run();
        // Adds at most one thumbnail, since the thumbnail is a Maybe.
        for (Thumbnail thumbnail : core.thumbnail) {
            EmbedPanelFactory.addThumbnail(panel, thumbnail.url, EmbedType.VIDEO);
        }
    }
}
