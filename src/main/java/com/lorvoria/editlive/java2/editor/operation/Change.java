package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Collection;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A document edit that can be applied, undone, merged with other changes, adjusted for them, split
 * and written out.
 */
public interface Change extends Operation
{
  /**
   * Applies this operation.
   *
   * @param d the document to apply the operation to.
   *
   * @throws BadLocationException if this operation is applied to an invalid location.
   */
  boolean apply(EditorDocument d) throws BadLocationException;

  /**
   * Undos this operation.
   *
   * @param d the document to undo the operation from.
   *
   * @throws BadLocationException if this operation is undone from an invalid location.
   */
  void undo(EditorDocument d) throws BadLocationException;

  /**
   * Merges the given operation with this operation.
   *
   * @return the list of new operations.
   *
   * @throws BadLocationException if an operation has a problem accessing the document.
   */
  Collection<Operation> mergeWith(EditorDocument doc,
                                  Change currentOperationList,
                                  boolean checkCharacterOps,
                                  Collection<Operation> unresolved) throws BadLocationException;

  Change getNext();

  void setNext(Change next);

  boolean adjustForEdit(EditorDocument doc, Operation edit);

  /**
   * Splits this operation at the given position.
   *
   * @param d the document.
   * @param s the position in the document this operation should be split at.
   */
  Collection<Operation> split(EditorDocument d, int s);

  boolean isPending(EditorDocument d) throws BadLocationException;

  /**
   * InsertOperation.undo acts only while this flag is set.
   */
  void setApplied(boolean b);

  /**
   * InsertOperation writes an "insert" element carrying its attributes.
   */
  void writeTo(ContentHandler h) throws SAXException;

  void applyMarkup(EditorDocument d) throws BadLocationException;

  void capturePositions(EditorDocument doc) throws BadLocationException;

  /**
   * Applies the change if it is not applied yet; a removal tracked as a change only marks its
   * range here, and is carried out when it is accepted.
   *
   * @return whether the change was new to the document.
   */
  boolean applyIfNew(EditorDocument d) throws BadLocationException;

  /**
   * Applies the change again after it was undone.
   */
  void redo(EditorDocument d) throws BadLocationException;

  /**
   * Brings the change's own state in line with the document after it was applied again.
   */
  void refresh(EditorDocument d) throws BadLocationException;

  boolean isCompatibleWith(EditorDocument d, Operation operation);

  /**
   * Links this change to the operation that took it in.
   */
  void attachTo(Operation operation);

  Operation getLinkedOperation();
}
