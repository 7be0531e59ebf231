package app.editor;

import javax.swing.JDialog;

/**
 * A criterion that must be satisfied to close a dialog.
 */
public interface CloseValidator {
    /**
     * @return True if this dialog is allowed to be closed.
     */
    boolean canClose(JDialog dialog);
}
