/*
 * Adapts the code's own callback types to Swing and AWT listener interfaces, so that a
 * ThunkAction, ValueConsumer, Effect or Mapper can be registered where a Runnable, ActionListener,
 * ChangeListener or DocumentListener is expected. Each factory returns a new anonymous adapter.
 * That adapter forwards each event to the wrapped function on the calling thread and shares no
 * state with other adapters.
 */
package app.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ActionListenerWrapper {
	public static Runnable toRunnable(final ThunkAction fn) {
		return new Runnable() {
			public void run() {
				fn.run();
			}
		};
	}

	public static ActionListener toActionListener(final ValueConsumer<ActionEvent> fn) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fn.accept(e);
			}
		};
	}

	public static ActionListener wrap(final Effect<ActionEvent> fn) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fn.accept(e);
			}
		};
	}

	public static ActionListener toActionListener(final ThunkAction fn) {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fn.run();
			}
		};
	}

	/**
	 * The Mapper's result is discarded, since stateChanged returns nothing.
	 */
	public static ChangeListener toChangeListener (final Mapper<ChangeEvent, Unit> fn) {
		return new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				fn.apply(changeEvent);
			}
		};
	}

	public static DocumentListener toDocumentListener(final ThunkAction fn) {
		return new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fn.run();
			}

			public void removeUpdate(DocumentEvent e) {
				fn.run();
			}

			public void changedUpdate(DocumentEvent e) {
				fn.run();
			}
		};
	}
}
