package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field document that takes digits only: text holding anything else is refused whole.
 */
public final class NumericDocument extends PlainDocument {

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        // A null insert is ignored.
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            // A single non-digit, such as the '-' in "-3", drops the whole insert, pasted text
            // included.
            if (!Character.isDigit(text.charAt(i))) {
                return;
            }
        }
        super.insertString(offset, text, attributes);
    }
}
