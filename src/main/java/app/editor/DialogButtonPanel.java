package app.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;

/**
 * Sets up the OK and Cancel buttons of a dialog, with OK as the default button
 * and closing the window acting as Cancel.
 */
public final class DialogButtonPanel {
    private final List<ActionListener> okListeners;
    private ActionListener closeListener;
    private boolean accepted;

    private final JDialog dialog;

    private final List<CloseValidator> validators = new ArrayList<CloseValidator>(2);
    private JButton okButton;
    private JButton cancelButton;

    private Component focusReturn;
    private final ActionListener cancelListener;
    private final ActionListener okListener;
    /** The standard label for the OK button. */
    private static String okLabel;
    /** The standard label for the cancel button. */
    private static String cancelLabel;

    static {
        // The labels are looked up once, when the class is first loaded.
        okLabel = ResourceStrings.getString(200);
        cancelLabel = ResourceStrings.getString(29);
    }

    public DialogButtonPanel(JDialog dialog) {
        okListeners = new ArrayList<ActionListener>(1);
        cancelListener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                close();
            }
        };
        okListener = new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                onOk();
            }
        };
        this.dialog = dialog;

        ComponentFactory.applyOrientation((Component) dialog);
        ComponentSetup.makeModal(dialog);
    }

    /** Add a listener to execute when Ok button is pressed, assuming we validate. */
    public final void addOkListener(ActionListener listener) {
        okListeners.add(listener);
    }

    /** Remove a listener added with addOkListener. */
    public final void removeOkListener(ActionListener listener) {
        okListeners.remove(listener);
    }

    /** Build the buttons, panel and return it. */
    public final JPanel buildPanel(Maybe<String> okText, Maybe<String> cancelText) {
        createOkButton(okText.orValue(okLabel));
        createCancelButton(cancelText.orValue(cancelLabel));

        // consistent sizes
        ComponentFactory.equalizeSizes(okButton, cancelButton);

        final DialogButtonPanel self = this;
        // register our OK button as the default one of dialog
        okButton.setDefaultCapable(true);
        dialog.getRootPane().setDefaultButton(okButton);

        ComponentFactory.setupDialog(dialog, cancelListener);
        // hook into close listener so that the close and cancel is the same.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent evt) {
                self.cancelListener.actionPerformed(null);
            }
        });

        return ComponentFactory.createButtonPanel(okButton, cancelButton, RuntimePlatform.platform);
    }

    /** Build the panel, using default texts for each button. */
    public final JPanel buildDefaultPanel() {
        return buildPanel(Maybe.emptyString, Maybe.emptyString);
    }

    /** @return the OK button. */
    public final JButton getOkButton() {
        if (okButton == null) {
            createOkButton(okLabel);
        }
        return okButton;
    }

    private void createOkButton(String okText) {
        okButton = ComponentFactory.newButton("okButton", okText, okListener);
    }

    /** Simulate pressing the OK button. */
    public final void clickOk() {
        getOkButton().doClick();
    }

    /** @return the cancel button. */
    public final JButton getCancelButton() {
        if (cancelButton == null) {
            createCancelButton(cancelLabel);
        }
        return cancelButton;
    }

    private void createCancelButton(String cancelText) {
        cancelButton = ComponentFactory.newButton("cancelButton", cancelText, cancelListener);
    }

    /** Add a validator for closing the dialog. */
    public final void addValidator(CloseValidator v) {
        validators.add(v);
    }

    /** @return True after "ok" is clicked (and after validation). */
    public final boolean isAccepted() {
        return accepted;
    }

    /** Set the listener to be called when the dialog is closed. */
    public final void setCloseListener(ActionListener listener) {
        closeListener = listener;
    }

    /**
     * Validators run in order and the first refusal stops the rest. After a refusal nothing else
     * happens and the dialog stays open.
     */
    final void onOk() {
        // make sure all the validators pass, then dispatch our listeners.
        boolean doIt = true;
        for (CloseValidator validator : validators) {
            if (!validator.canClose(dialog)) {
                doIt = false;
                break;
            }
        }
        if (doIt) {
            // OK listeners get a null event and run before accepted is set, so isAccepted is still
            // false inside them.
            for (ActionListener listener : okListeners) {
                listener.actionPerformed(null);
            }
            accepted = true;

            close();
        }
    }

    /**
     * Shared by OK and Cancel. The close listener runs before the dialog is disposed, and focus
     * moves back only after disposal.
     */
    final void close() {
        if (closeListener != null) {
            closeListener.actionPerformed(null);
        }
        dialog.dispose();
        if (focusReturn != null) {
            focusReturn.requestFocus();
        }
    }

    /** Return focus to this component when dialog is closed. */
    public final void setFocusReturn(Component toRequestFocus) {
        focusReturn = toRequestFocus;
    }
}
