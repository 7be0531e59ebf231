/*
 * Plain document backed by a SyntaxContent tied to the given kit; getState passes that content's
 * per-character syntax state to views.
 */
package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SyntaxDocument extends PlainDocument
{
	public SyntaxDocument(final SyntaxEditorKit listener)
	{
		super(new SyntaxContent(listener));
	}

	public final short getState(final int offset) throws BadLocationException
	{
		return ((SyntaxContent) getContent()).getState(offset);
	}
}
