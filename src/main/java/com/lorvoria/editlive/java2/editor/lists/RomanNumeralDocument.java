/*
 * Document that accepts an insertion only if the whole text it would produce parses with
 * Numerals.fromRoman. Otherwise the insertion is dropped with a debug log line, and the text stays
 * as it was.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.Numerals;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class RomanNumeralDocument extends PlainDocument
{

  private static final Log LOG = LogFactory.getLog(RomanNumeralDocument.class);

  @Override
  public void insertString(int offs, String update, AttributeSet attrs)
    throws BadLocationException {
    String current = getText(0, getLength());
    // The candidate splices the update in at offs, so inserting "V" at 1 into "XI" tests "XVI".
    String build = current.substring(0, offs) + update + current.substring(offs);
    try {
  Numerals.fromRoman(build);
    super.insertString(offs, update, attrs);
    } catch (IllegalArgumentException e) {
      LOG.debug("Invalid roman numeral.");
    }
  }

}
