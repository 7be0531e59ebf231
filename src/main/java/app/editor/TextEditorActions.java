/*
 * Implements EditorActions for a JTextComponent that holds an HTMLDocument. Tag selection and
 * range finding go to HtmlTagUtil, while word and line selection run a Swing Action through
 * Dispatch.runNowOrLater.
 */
package app.editor;

import com.lorvoria.editlive.data.Range;
import com.lorvoria.editlive.view.EditorActions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class TextEditorActions implements EditorActions {
	private final JTextComponent editor;

	public TextEditorActions(final JTextComponent component) {
		editor = component;
	}

	@Override
	public void selectTagAtCursor(final HTML.Tag tag, final List<?> attrSet) {
		HtmlTagUtil.applyTagToSelection(editor, tag, attrSet, true);
	}

	@Override
	public Range findTagAtLocation(final HTML.Tag tag, final List<?> attrSet, final int begin, final int end) {
		// The cast requires the component's document to be an HTMLDocument; any other document
		// type throws ClassCastException.
		return HtmlTagUtil.expandRange((HTMLDocument) editor.getDocument(), tag, attrSet, begin, end, true);
	}

	@Override
	public void selectWordAtCursor() {
		// A fresh action is created on each call, so no action state carries over between
		// selections.
		runAction(new SelectWordAction(), "selectwordaction");
	}

	@Override
	public void selectLineAtCursor() {
		runAction(new SelectLineAction(), "selectlineaction");
	}

	private void runAction(final Action action, final String actionName) {
		// Runs at once on the EDT, so the caller sees the new selection. The event's source is the
		// editor and its command string is actionName.
		Dispatch.runNowOrLater(new ThunkAction() {
			public void run() {
				action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, actionName));
			}
		});
	}
}
