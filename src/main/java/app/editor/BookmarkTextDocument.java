package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements a PlainText document that strips bookmark unsafe characters.
 */
public final class BookmarkTextDocument extends PlainDocument {

	/**
	 * Insert a string into the document.
	 * @param offset A <code>int</code> indicating the offset at which to insert the text.
	 * @param text A <code>String</code> to insert into the document.
	 * @param attributes An <code>AttributeSet</code> representing attributes of text to
	 * be inserted.
	 * @throws BadLocationException When the offset or text are invalid.
	 */
	@Override
	public void insertString(
			int offset, String text, AttributeSet attributes)
			throws BadLocationException {
		// Every insertion is filtered, including typing, paste and setText. If nothing remains,
		// the empty insert changes nothing.
		text = BookmarkUtil.stripBookmarkChars(text);
		super.insertString(offset, text, attributes);
	}
}
