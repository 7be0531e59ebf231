package app.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Reads a document's text as the reader sees it.
 */
public final class DocumentTexts {

    private DocumentTexts() {
    }

    /**
     * @return the whole text, less the words that tracked changes mark as removed
     */
    public static String getDocumentText(Document document, OperationManager operationManager) throws BadLocationException {
        // The text is read from offset 0, and that same start is passed with it to
        // excludeRemovedWords.
        return operationManager.excludeRemovedWords(0, document.getText(0, document.getLength()));
    }
}
