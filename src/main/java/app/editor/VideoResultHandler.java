package app.editor;

import javax.swing.JPanel;

final class VideoResultHandler extends BiValueConsumer {
    private SizeChooser chooser;
    private JPanel panel;

    VideoResultHandler(SizeChooser embedState, JPanel resultsPanel) {
        chooser = embedState;
        panel = resultsPanel;
    }

    public void accept(Object videoObject, Object coreObject) {
        VideoEmbed video = (VideoEmbed) videoObject;
        OEmbedCore core = (OEmbedCore) coreObject;
        chooser.setHeight(EmbedPanelFactory.firstStringValue(video.height));
        chooser.setWidth(EmbedPanelFactory.firstStringValue(video.width));
        chooser.setSizes(Maybe.zip(video.width, video.height, new SizeCombiner()));
        for (Thumbnail thumbnail : core.thumbnail) {
            EmbedPanelFactory.addThumbnail(panel, thumbnail.url, EmbedType.VIDEO);
        }
    }
}
