package com.lorvoria.editlive.java2.editor.operation;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

/**
 * An operation manager that can apply HTML operations to a document.
 */
public interface OperationStore extends OperationManager
{
  /**
   * Applies the given operation to the given document.
   *
   * @param doc the document to apply the operation to.
   * @param cellOp the operation to apply.
   * @throws BadLocationException if the operation can't be applied
   */
  public void applyOperation(HTMLDocument doc, final Change cellOp) throws BadLocationException;
}
