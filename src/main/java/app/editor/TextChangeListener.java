/*
 * Triggers a reload only when the field text differs from the last text seen, then remembers the
 * new text. The seed comes from initialDetails, or "" when there are none.
 */
package app.editor;

import javax.swing.JTextField;

final class TextChangeListener extends ValueConsumer {
    private String lastText;
    private final Maybe<EmbedDetails> details;
    private final JTextField textBox;
    private final ThunkAction reloadTask;

    TextChangeListener(Maybe<EmbedDetails> initialDetails, JTextField textField, ThunkAction thunkAction) {
        details = initialDetails;
        textBox = textField;
        reloadTask = thunkAction;
        lastText = initialDetails.mapOr(new ValueToText(), "");
    }

    public void accept(Object event) {
        final String currentText = textBox.getText();
        // Repeated pastes or focus losses with unchanged text therefore never reload.
        if (!currentText.equals(lastText)) {
            lastText = currentText;
            reloadTask.run();
        }
    }
}
