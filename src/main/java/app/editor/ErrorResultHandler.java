/*
 * Handles the link case of an answer: it blanks the width and height fields, then replaces the
 * preview with a link label built by ErrorLabelTask from this handler's panel and text.
 */
package app.editor;

import javax.swing.JPanel;

final class ErrorResultHandler extends PairConsumer {
    private SizeChooser embedState;
    final JPanel panel;
    final String text;

    ErrorResultHandler(SizeChooser embedState, JPanel resultsPanel, String text) {
        this.embedState = embedState;
        this.panel = resultsPanel;
        this.text = text;
    }

    public void accept(Object variantObject, Object coreObject) {
        final OEmbedCore core = (OEmbedCore) coreObject;
        embedState.setHeight("");
        embedState.setWidth("");
        EmbedPanelFactory.rebuildPanel(panel, new ErrorLabelTask(this, core));
    }
}
