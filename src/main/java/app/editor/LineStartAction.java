/*
 * Moves the caret of a text component to the start of its current visual row. Depending on the
 * constructor flag, it either moves the caret or extends the selection; any other target object is
 * ignored.
 */
package app.editor;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Utilities;

public final class LineStartAction extends CaretPositionAction {
    public LineStartAction(String name, boolean extendSelection) {
        super(name, extendSelection);
    }

    @Override
    protected final void performOn(Object object) {
        if (object instanceof JTextComponent) {
            JTextComponent component = (JTextComponent)object;
            try {
                setCaret(component,
                        Utilities.getRowStart(
                                component, component.getCaretPosition()));
                if (!extendSelection) {
                    EditorCaret caret = (EditorCaret)component.getCaret();
                    // After a plain move, the dot is set again with forward bias, so at a wrap
                    // point it belongs to the row that begins there. This cast requires the
                    // component's caret to be an EditorCaret.
                    caret.setDotWithBias(
                            caret.getDot(), Position.Bias.Forward);
                }
            } catch (BadLocationException ble) {
                // An invalid position gives the look and feel's error feedback instead of moving
                // the caret.
                UIManager.getLookAndFeel().provideErrorFeedback(component);
            }
        }
    }
}
