package app.editor;

import javax.swing.JPanel;

/**
 * Fills the size fields from the photo answer and shows the photo as the preview.
 */
final class PhotoResultHandler extends PairConsumer {
    private SizeChooser chooser;
    private JPanel panel;

    PhotoResultHandler(SizeChooser embedState, JPanel resultsPanel) {
        chooser = embedState;
        panel = resultsPanel;
    }

    public void accept(Object photoObject, Object coreObject) {
        final PhotoEmbed photo = (PhotoEmbed) photoObject;
        // No size while the fields are set, so the last answer's ratio does not rescale them.
        chooser.setSizes(Maybe.<IntSize>empty());
        chooser.setHeight(EmbedPanelFactory.firstStringValue(photo.height));
        chooser.setWidth(EmbedPanelFactory.firstStringValue(photo.width));
        // Sizes are restored only when both width and height are present.
        chooser.setSizes(Maybe.zip(photo.width, photo.height, new SizeCombiner()));
        EmbedPanelFactory.addThumbnail(panel, photo.url, EmbedType.PHOTO);
    }
}
