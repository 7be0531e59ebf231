/*
 * Declares, as abstract methods only, the editing operations applied to an HTML document. These
 * cover inserting HTML or attributed strings at an offset, removing a range or a whole element,
 * changing element, character and list attributes, and pausing or resuming tracking. Subclasses
 * supply all behaviour. ReplaceElementOperation in this document calls remove(Element) and then
 * insertHtml(int, String) on an instance.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The suppression only silences an unused-declaration inspection and has no effect at runtime.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class DocumentModifier {

  public abstract void insertHtml(final int offset, final String html) throws BadLocationException ;

  // This overload also takes a parent tag and parent element, so a subclass can insert relative to
  // a given parent instead of working from the offset alone.
  public abstract void insertHtml(final int offset, final String html, final HTML.Tag parentTag, final Element parent) 
    throws BadLocationException;

  public abstract void insertString(final int offset, final AttributeSet a, final String str) throws BadLocationException;

  // Removes the text from offset up to, not including, end.
  public abstract boolean remove(final int offset, final int end) throws BadLocationException;

  public abstract void remove(final Element e) throws BadLocationException;

  public abstract void startElementPropertiesTransaction();

  public abstract void endElementPropertiesTransaction();

  // acceptableTags is typed Collection<?>, so this contract does not fix what kind of objects the
  // accepted tags are.
  public abstract void setElementAttributes(final Element element, final AttributeSet attributes,
                                          final Collection<?> acceptableTags);

  public abstract void adjustCharacterAttributes(final int selectionStart, final int selectionEnd,
                                               final AttributeSet attributes, final Collection<?> acceptableTags)
    throws BadLocationException;

    // Unlike adjustCharacterAttributes, this takes a collection of elements instead of a start and
    // end offset.
    public abstract void adjustCharacterAttributesForElementSelection(Collection<Element> selectionStart,final AttributeSet attributes, final Collection<?> acceptableTags) throws BadLocationException;

  public abstract void setListType(final int selectionStart, final int selectionEnd,
                                 final int increment, final HTML.Tag delimiterTag,
                                 final String format, final String type) throws BadLocationException;

  public abstract void changeListItemIndent(final int selectionStart, final int selectionEnd,
                                          final int attachmentStart, final int increment,
                                          final HTML.Tag delimiterTag) throws BadLocationException;

  // The pause and resume calls take no arguments, so whether nested pauses are counted is left to
  // the implementation.
  public abstract void pauseTracking();

  public abstract void resumeTracking();

  public abstract OperationManager getOperationManager();

  public abstract void setOverrideContentEditable(boolean value);

  public abstract String excludeRemovedWords(int offset, String text);

}
