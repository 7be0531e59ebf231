package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The context menu's cut item for a text field.
 */
final class CutAction extends TextAction {

    private final JTextComponent component;

    CutAction(String name, JTextComponent component) {
        super(name);
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cuts from the component given at construction, not from the event's source or the
        // focused component.
        component.cut();
    }
}
