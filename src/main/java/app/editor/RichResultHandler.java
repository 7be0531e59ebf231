/*
 * Applies a rich answer: it refills the width and height fields from the answer and records its
 * size, then shows the thumbnail with the rich overlay, or clears the preview when there is no
 * thumbnail.
 */
package app.editor;

import javax.swing.JPanel;

final class RichResultHandler extends PairConsumer {
    private SizeChooser chooser;
    private JPanel panel;

    RichResultHandler(SizeChooser embedState, JPanel resultsPanel) {
        this.chooser = embedState;
        this.panel = resultsPanel;
    }

    public void accept(Object richObject, Object coreObject) {
        final RichEmbed rich = (RichEmbed) richObject;
        final OEmbedCore core = (OEmbedCore) coreObject;
        // No size while the fields are set, so the last answer's ratio does not rescale them.
        chooser.setSizes(Maybe.<IntSize>empty());
        // An absent dimension becomes "" in its field.
        chooser.setHeight(EmbedPanelFactory.firstStringValue(rich.height));
        chooser.setWidth(EmbedPanelFactory.firstStringValue(rich.width));
        chooser.setSizes(Maybe.zip(rich.width, rich.height, new SizeCombiner()));
        // The clearing branch removes the spinner that ReloadTask put in the preview; without it
        // the spinner would remain.
        core.thumbnail.consume(new ValueConsumer() {
            public void accept(Object thumbnailObject) {
                final Thumbnail thumbnail = (Thumbnail) thumbnailObject;
                EmbedPanelFactory.addThumbnail(panel, thumbnail.url, EmbedType.RICH);
            }
        }, new ClearPanelTask(panel));
    }
}
