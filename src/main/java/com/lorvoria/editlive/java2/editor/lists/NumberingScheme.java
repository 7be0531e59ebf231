/*
 * Contract for turning list numbers into text and back, together with the document and editability
 * the number field should use.
 */
package com.lorvoria.editlive.java2.editor.lists;

import app.editor.Maybe;

import javax.swing.text.Document;

public interface NumberingScheme
{
  Maybe<Integer> parse(String s);

  Maybe<String> format(Integer n);

  Document createDocument();

  boolean isEditable();
}
