/*
 * Shows a modal, borderless box with a spinner and a message while a task runs on another thread.
 * executeTask starts the worker and then opens the dialog. The open call blocks the caller until
 * the worker hides and disposes the dialog after the task ends, whether the task returned or
 * threw. Direct calls to setVisible are refused, so executeTask is the only way to show it.
 */
package app.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A modal, undecorated dialog that runs a task in
 * a background thread while showing a progress spinner.
 */
final class BusyDialog extends JDialog {

	/**
	 * Raised bevel drawn outside the 20-pixel empty padding of the content panel.
	 */
	private static final Border BEVEL_BORDER = BorderFactory.createBevelBorder(
		BevelBorder.RAISED,
		Color.white,
		Color.white,
		new Color(103, 101, 98),
		new Color(148, 145, 140));

	private final JLabel messageLabel = ComponentFactory.newLabel();
	private JPanel contentPanel;

	public BusyDialog(Component owner, String message) {
		super(JOptionPane.getFrameForComponent(owner));
		messageLabel.setText(message);
		contentPanel = new JPanel();
		contentPanel.setBorder(new CompoundBorder(BEVEL_BORDER, new EmptyBorder(20, 20, 20, 20)));
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.LINE_AXIS));
		contentPanel.add(ProgressSpinner.create());
		contentPanel.add(Box.createHorizontalStrut(15));
		contentPanel.add(messageLabel);
		contentPanel.add(Box.createHorizontalStrut(50));
		getContentPane().add(contentPanel);

		setUndecorated(true);
		setModal(true);
		pack();
		// Height is fixed at 100 pixels; only the width follows the content's preferred size.
		setSize(contentPanel.getPreferredSize().width, 100);
		ComponentFactory.centerDialog(this);
	}

	public final void setMessage(String message) {
		messageLabel.setText(message);
	}
	@Override
    public final void setVisible(boolean visible) {
		// The class itself goes through super.setVisible, so each modal show stays paired with the
		// hide done by its task.
		throw new UnsupportedOperationException(
			"Do not call this directly, use execute() instead");
	}

	public final void executeTask(final ThunkAction task) {
		BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
			@Override
			public final void run() {
				try {
					// Pauses until the modal show below has begun, so the hide in finally cannot
					// come before it when the task is short.
					do {
						Thread.sleep(50);
					} while (!isVisible());
				} catch (InterruptedException e) {
					// Restores the interrupt flag and runs the task without waiting any longer.
					Thread.currentThread().interrupt();
				}
				try {
					task.run();
				} finally {
					BusyDialog.super.setVisible(false);
					dispose();
				}
			}
		}));
		// Being modal, this returns only after the worker's finally block hides the dialog.
		super.setVisible(true);
	}
}
