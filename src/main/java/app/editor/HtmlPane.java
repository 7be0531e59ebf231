/*
 * Shows HTML in an editor pane that uses SyntaxEditorKit and has clipboard shortcuts and a context
 * menu, inside a bordered scroll pane. Callers embed the scroll pane and read the text back
 * through getText.
 */
package app.editor;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Embeddable panel which renders HTML.
 */
public final class HtmlPane {

	private final JEditorPane editorPane;
	private final JScrollPane scrollPane;

	private HtmlPane(JEditorPane editorPane, JScrollPane scrollPane) {
		this.editorPane = editorPane;
		this.scrollPane = scrollPane;
	}

	public static HtmlPane fromHtml(String html) {
		JEditorPane render = new JEditorPane();
		render.setEditorKit(new SyntaxEditorKit());
		// The kit is installed first, so this text is read by SyntaxEditorKit and not by the
		// pane's default kit.
		render.setText(html);
		ComponentSetup.addClipboardShortcuts(render);
		ComponentSetup.addContextMenu(render);
		JScrollPane scrollPane = new JScrollPane(render);
		scrollPane.setBorder(BorderFactory.createLineBorder(StyledComboBoxUI.borderColor));
		return new HtmlPane(render, scrollPane);
	}

	public final JScrollPane getScrollPane() {
		return scrollPane;
	}

	public final String getText() {
		return editorPane.getText();
	}
}
