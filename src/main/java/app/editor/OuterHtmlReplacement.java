/*
 * Defers replacing an element's outer HTML in an editor document until run is called. A
 * BadLocationException passes through as declared. An IOException from setOuterHTML is rethrown
 * wrapped in a RuntimeException, because run may declare only the former.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

final class OuterHtmlReplacement extends ThrowingThunk<BadLocationException> {
    private EditorDocument document;
    private Element element;
    private String html;

    OuterHtmlReplacement(final EditorDocument document, final Element element, final String html) {
        this.document = document;
        this.element = element;
        this.html = html;
    }

    @Override
    public void run() throws BadLocationException {
        try {
            document.setOuterHTML(element, html);
        } catch (final IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
