package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetCopier;
import app.editor.AttributeSetImpl;
import app.editor.ElementSpecRulesEngine;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * An operation for inserting a string and attribute information into the document.
 */
public final class InsertStringOperation
  extends InsertOperation
{
  private final MutableAttributeSet attributes;

  private final String text;

  /**
   * Create a new insert operation with an empty attribute set.
   * @param offset the initial offset of the operation.
   * @param text the text to insert.
   * @return the insert string operation.
   */
  public static InsertStringOperation create(int offset, String text)
  {
    return new InsertStringOperation(offset, new AttributeSetImpl(), text);
  }

  /** Create a new InsertStringOperation. */
  public InsertStringOperation(int offset, AttributeSet attrs, String text)
  {
    // The start must be set first, because the end below is measured from it. Offset 5 with "abc"
    // gives 5-8. The text must be non-null.
    this.setStartAffectedRange(offset);

    MutableAttributeSet copy = AttributeSetCopier.copyOf(attrs);

    this.attributes = copy;
    this.text = text;

    this.setEndAffectedRange(this.text.length());
  }

  /**
   * Create a new InsertStringOperation.
   */
  public static InsertStringOperation create(int offset, AttributeSet attrs, String text)
  {
    return new InsertStringOperation(offset, attrs, text);
  }

  /**
   * Applies the InsertOperation. The text is inserted into the document.
   * @param d the edit live document to apply this operation to.
   */
  @Override
  public final boolean apply(EditorDocument d) throws BadLocationException
  {
    // Applied once only: accepting a tracked insert applies it again, which leaves the text as it is.
    if (isApplied())
    {
      return false;
    }
    // The operation is marked applied before inserting, so the flag stays set even if the insert
    // throws.
    this.setApplied(true);

    // An offset one past the document length is added as a new paragraph through the rules engine
    // instead of insertString.
    if (getStartAffectedRange() == d.getLength() + 1)
    {
      int oldEnd = d.getLength();
      int lowestDepth = d.getParagraphDepth(oldEnd);

      ElementSpecRulesEngine engine = new ElementSpecRulesEngine(d, lowestDepth, 0);

      engine.flushDepths(oldEnd);

      engine.openTag(HTML.Tag.P, new AttributeSetImpl());
      engine.insertContent(attributes, text.toCharArray(), 0, text.length(), false);
      engine.closeTag(HTML.Tag.P);

      engine.commit(oldEnd, false, false);

      Element bodyElement = ElementUtils.getBodyElement(d);

      // The body's last child is removed only after the commit.
      d.removeElement(bodyElement.getElement(bodyElement.getElementCount() - 1));
    }
    else
    {
      d.insertString(this.getStartAffectedRange(), text, attributes);
    }

    return true;
  }


  @Override
  public final String toString()
  {
    return "InsertStringOperation(" + getStartAffectedRange() + ", " + getEndAffectedRange() + ')';
  }

  public final String getText()
  {
    return text;
  }
}
