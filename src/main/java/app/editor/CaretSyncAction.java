package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * An action to synchronize wrapped actions with the editor caret
 *
 */
public final class CaretSyncAction extends TextAction {
    /**
     * The action to wrap
     */
    private final Action wrappedAction;

    /**
     * Whether to extend the selection to the dot, rather than leave selection mode.
     */
    private final boolean centerCaret;

    /**
     * Constructor
     *
     * @param wrappedAction the action to wrap
     * @param centerCaret     whether to extend the selection to the dot afterwards
     */
    public CaretSyncAction(final Action wrappedAction, final boolean centerCaret) {
        super((String) wrappedAction.getValue(Action.NAME));
        this.wrappedAction = wrappedAction;
        this.centerCaret = centerCaret;
    }

    /**
     * Fire the wrapped action, and then update the selection state of the
     * editor caret.
     *
     * @param e the event
     */
    public final void actionPerformed(final ActionEvent e) {
        wrappedAction.actionPerformed(e);
        final JTextComponent component = (JTextComponent) e.getSource();

        final Caret caret = component.getCaret();

        // Other caret types get no selection update after the wrapped action.
        if (caret instanceof EditorCaret) {
            final EditorCaret editorCaret = (EditorCaret) component.getCaret();
            // Despite the name, true extends the selection to the dot and false leaves selection
            // mode.
            if (centerCaret) {
                editorCaret.extendSelectionTo(editorCaret.getDot());
            } else {
                editorCaret.setInSelection(false);
            }
        }
    }
}
