package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.DocumentModifier;

import javax.swing.text.BadLocationException;

/**
 * Inserts pasted HTML in place of the selection through the editor's document modifier, so the
 * paste is one tracked change.
 */
final class HtmlInserter {

    private final EditorController config;

    HtmlInserter(EditorController config) {
        this.config = config;
    }

    /**
     * A lone table is left to the block insert, which places tables beside the paragraph.
     *
     * @throws InsertFailedException when the HTML is a lone table or can't be inserted.
     */
    void insert(EditLivePane pane, String html, boolean loneTable) throws InsertFailedException {
        // Selected cells are emptied, each kept, as typing over them does; the paste goes into the first.
        if (((EditorCaret) pane.getCaret()).isInSelection()) {
            // Emptying the selection comes before the lone-table check, so a lone table still
            // finds the selection cleared.
            pane.replaceSelection("");
        }
        if (loneTable) {
            throw new InsertFailedException("A lone table is inserted as a block.");
        }
        // The selection is read again after replaceSelection, which may have changed it; start and
        // end may be equal.
        final int start = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
        final int end = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
        final DocumentModifier modifier = pane.getDocumentModifier();
        try {
            if (start != end) {
                // The range is removed before the insert. Inserting first would move the text that
                // the range points at.
                modifier.remove(start, end);
            }
            modifier.insertHtml(start, html);
            // The editor is told of the change only when both steps succeed. A
            // BadLocationException skips the notice.
            config.getEditor().notifyChanged();
        } catch (BadLocationException e) {
            throw new InsertFailedException(e);
        }
    }
}
