package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/**
 * Replaces the last element of a rebuilt list with the list's new HTML.
 */
final class AdpClosure3 extends ThrowingThunk<BadLocationException> {

    private final EditorDocument document;
    private final Element element;
    private final String html;

    AdpClosure3(EditorDocument document, Element element, String html) {
        this.document = document;
        this.element = element;
        this.html = html;
    }

    @Override
    public void run() throws BadLocationException {
        try {
            document.setOuterHTML(element, html);
        } catch (IOException e) {
            // The HTML is read from a string, which does not fail to read.
            throw new IllegalStateException(e);
        }
    }
}
