/*
 * Presents a lexer text node as a DOM Text that cannot be changed: both mutators throw
 * NO_MODIFICATION_ALLOWED_ERR, and the whole text is only this node's data, never joined with
 * neighbouring text.
 */
package app.editor;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * The read-only DOM view of a text node the custom-tag lexer read.
 */
public class TextNodeBase extends CharacterDataBase implements Text {

    protected TextNodeBase(final LexerNode source) {
        super(source);
    }

    @Override
    public Text splitText(final int offset) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
    }

    @Override
    public boolean isElementContentWhitespace() {
        // Empty data, or data made only of whitespace, counts as ignorable.
        return getData().trim().isEmpty();
    }

    @Override
    public String getWholeText() {
        return getData();
    }

    @Override
    public Text replaceWholeText(final String content) throws DOMException {
        throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
    }
}
