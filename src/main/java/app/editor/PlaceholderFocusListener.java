/*
 * Shows placeholder text in a JTextArea while it is empty. The text is cleared on focus gain only
 * if it still equals the placeholder, and restored on focus loss only if the field is empty.
 */
package app.editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

public final class PlaceholderFocusListener implements FocusListener {
	private String placeholder;
	
	public PlaceholderFocusListener(String placeholder) {
		this.placeholder = placeholder;
	}

    @Override
	public final void focusGained(final FocusEvent e) {
		// The cast throws ClassCastException if the listener is attached to anything other than a
		// JTextArea.
		final JTextArea inputField = (JTextArea) e.getSource();
		if (inputField.getText().equals(placeholder)) {
			inputField.setText("");
		}
	}

    @Override
	public final void focusLost(final FocusEvent e) {
		final JTextArea inputField = (JTextArea) e.getSource();
		if (inputField.getText().isEmpty()) {
			inputField.setText(placeholder);
		}
	}
}
