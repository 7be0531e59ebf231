package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Questions about the text of an editor's document.
 */
final class DocumentTextUtil {

    private DocumentTextUtil() {
    }

    /** Whether the character at the offset is white space; the end of the document counts as such. */
    static boolean isWhitespaceAt(JTextComponent editor, int offset) {
        Document document = editor.getDocument();
        // Offsets at or past the end give true instead of failing, so looking one past the last
        // character is allowed.
        if (offset >= document.getLength()) {
            return true;
        }
        try {
            return Character.isWhitespace(document.getText(offset, 1).charAt(0));
        } catch (BadLocationException e) {
            // An offset the document rejects, such as a negative one, surfaces as an unchecked
            // exception.
            throw new IllegalArgumentException("No character at " + offset, e);
        }
    }
}
