/*
 * A Swing component shown as a progress spinner; its drawing and sizing come from
 * ProgressSpinnerUI.
 */
package app.editor;

import javax.swing.JComponent;
import javax.swing.UIManager;

public final class ProgressSpinner extends JComponent {
    private ProgressSpinner() {
    }

    public static ProgressSpinner create() {
        ProgressSpinner component = new ProgressSpinner();
        component.updateUI();
        return component;
    }

    @Override
    public final String getUIClassID() {
        return "ProgressSpinnerUI";
    }

    @Override
    public final void updateUI() {
        ProgressSpinnerUI ui;
        // If the look and feel has no delegate registered under this UI class ID, a default
        // ProgressSpinnerUI is created instead of asking UIManager for one.
        if (UIManager.get(getUIClassID()) == null) {
            ui = new ProgressSpinnerUI();
        } else {
            ui = (ProgressSpinnerUI) UIManager.getUI(this);
        }
        super.setUI(ui);
    }
}
