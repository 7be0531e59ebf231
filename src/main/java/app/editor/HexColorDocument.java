package app.editor;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that only allows the input of up to six hex digits.
 *
 */
public final class HexColorDocument extends PlainDocument {
   private static final Pattern NON_HEX = Pattern.compile("[^0-9A-Fa-f]");

   @Override
   public final void insertString(int offs, String str, AttributeSet a) {

      // Room left is six minus the current length, so a document holding four digits accepts two
      // more.
      int maxLength = 6 - getLength();
      // Non-hex characters are stripped before truncating, so pasting "#ff 00" inserts "ff00" when
      // there is room.
      str = NON_HEX.matcher(str).replaceAll("");
      if (str.length() > maxLength) {
         str = str.substring(0, maxLength);
      }

      try {
         super.insertString(offs, str, a);
      } catch (BadLocationException e) {
         // an invalid offset leaves the document unchanged
      }
   }
}
