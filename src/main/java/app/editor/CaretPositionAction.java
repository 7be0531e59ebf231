package app.editor;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Base class that manages the caret positioning and selection
 * extension behavior for the caret based actions.
 *
 */
public abstract class CaretPositionAction extends TextAction {
    /**
     * Whether or not to extend the selection when positioning the caret.
     */
    public final boolean extendSelection;

    /**
     * Create the action with a name and the caret's position modification
     * behavior.
     *
     * @param name            Name of the action.
     * @param extendSelection Truth value for whether or not
     *                        to extend the selection when positioning the caret.
     */
    public CaretPositionAction(final String name, final boolean extendSelection) {
        super(name);
        this.extendSelection = extendSelection;
    }

    /**
     * Perform the action's behavior upon the given text component.
     *
     * @param e The generating event calling for the perfromance.
     */
    public void actionPerformed(final ActionEvent e) {
        // The component may be null when the event does not resolve to one; subclasses must cope
        // with that.
        performOn(getTextComponent(e));
    }

    /**
     * Perform the action's behavior upon the given text component.
     *
     * @param o Text component (probably) to perform the action upon.
     */
    protected abstract void performOn(final Object o);

    /**
     * Moves the caret, extending the selection if this action does so.
     *
     * @param textComponent the component whose caret is moved
     * @param newdot        the new caret position
     */
    protected final void setCaret(final JTextComponent textComponent, final int newdot) {
        // Moving keeps the mark and so extends the selection; setting moves the mark too and
        // clears it.
        if (extendSelection) {
            textComponent.moveCaretPosition(newdot);
        } else {
            textComponent.setCaretPosition(newdot);
        }
    }
}
