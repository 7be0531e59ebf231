package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The context menu's delete item for a text field: removes the selected text.
 */
final class DeleteSelectionAction extends TextAction {

    private final JTextComponent component;

    DeleteSelectionAction(String name, JTextComponent component) {
        super(name);
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An empty replacement removes the selection without touching the clipboard. With no
        // selection, nothing changes.
        component.replaceSelection("");
    }
}
