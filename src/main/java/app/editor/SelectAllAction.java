package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The context menu's select-all item for a text field.
 */
final class SelectAllAction extends TextAction {

    private final JTextComponent component;

    SelectAllAction(String name, JTextComponent component) {
        super(name);
        // The component is fixed here and is not taken from the action event.
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Focus is requested before selecting, so the selection is made in the focused field.
        component.requestFocusInWindow();
        component.selectAll();
    }
}
