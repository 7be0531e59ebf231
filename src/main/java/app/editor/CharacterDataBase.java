/*
 * Exposes a lexer node's text as read-only DOM character data. getData reads the source node's
 * text, treating null as empty, and the length and substring queries work on that string. Every
 * mutator throws a no-modification DOMException.
 */
package app.editor;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

/**
 * The read-only text of a comment or text node the custom-tag lexer read.
 */
public abstract class CharacterDataBase extends NodeBase implements CharacterData {

    protected CharacterDataBase(final LexerNode source) {
        super(source);
    }

    /**
     * Each call builds a fresh exception for the caller to throw.
     */
    private static DOMException readOnly() {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
    }

    @Override
    public String getData() throws DOMException {
        String text = source.getText();
        return text == null ? "" : text;
    }

    @Override
    public void setData(final String data) throws DOMException {
        throw readOnly();
    }

    @Override
    public int getLength() {
        return getData().length();
    }

    @Override
    public String substringData(final int offset, final int count) throws DOMException {
        String data = getData();
        if (offset < 0 || offset > data.length() || count < 0) {
            throw new DOMException(DOMException.INDEX_SIZE_ERR, "Bad offset or count");
        }
        // A count that runs past the end is cut short. With data "abc", offset 1 and count 5 give
        // "bc", and offset 3 gives an empty string.
        return data.substring(offset, Math.min(data.length(), offset + count));
    }

    @Override
    public void appendData(final String arg) throws DOMException {
        throw readOnly();
    }

    @Override
    public void insertData(final int offset, final String arg) throws DOMException {
        throw readOnly();
    }

    @Override
    public void deleteData(final int offset, final int count) throws DOMException {
        throw readOnly();
    }

    @Override
    public void replaceData(final int offset, final int count, final String arg) throws DOMException {
        throw readOnly();
    }
}
