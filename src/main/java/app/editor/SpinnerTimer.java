/*
 * Drives the spinner animation: every 80 ms it advances the ProgressSpinnerUI frame and repaints
 * that UI's component.
 */
package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Timer;

public final class SpinnerTimer extends Timer implements ActionListener {
    private final WeakReference<ProgressSpinnerUI> spinner;

    public SpinnerTimer(ProgressSpinnerUI aSpinner) {
        super(80, null);
        // Held weakly so the timer does not keep a discarded UI reachable. Once the UI is
        // collected, the next tick stops the timer.
        this.spinner = new WeakReference(aSpinner);
        addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        ProgressSpinnerUI spinnerUI = this.spinner.get();
        if (spinnerUI == null) {
            stop();
            return;
        }
        spinnerUI.advanceFrame();
        spinnerUI.getComponent().repaint();
    }
}
