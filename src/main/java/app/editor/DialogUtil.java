package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Keyboard handling of the editor's small dialogs.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * Enter anywhere in the dialog clicks its default button, once one is set.
     */
    public static void installKeyBindings(final JDialog dialog) {
        // WHEN_IN_FOCUSED_WINDOW lets Enter fire from whichever component in the dialog has focus.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The default button is looked up on each press, so one set after installation is
                // used. A missing or disabled one ignores Enter.
                final JButton defaultButton = dialog.getRootPane().getDefaultButton();
                if (defaultButton != null && defaultButton.isEnabled()) {
                    defaultButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
