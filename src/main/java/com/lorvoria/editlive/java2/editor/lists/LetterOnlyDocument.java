/*
 * Plain text document that keeps only the ASCII letters a to z and A to Z of each inserted string,
 * so digits, spaces, punctuation and accented letters are silently dropped; for example inserting
 * "a1 b" stores "ab".
 */
package com.lorvoria.editlive.java2.editor.lists;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class LetterOnlyDocument extends PlainDocument
{
  @Override
  public void insertString(int offset, String str, AttributeSet attrs)
    throws BadLocationException {
    StringBuilder withoutNumbers = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
        withoutNumbers.append(c);
      }
    }
    super.insertString(offset, withoutNumbers.toString(), attrs);
  }
}
