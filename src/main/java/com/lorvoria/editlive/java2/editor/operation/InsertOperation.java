/*
 * Keeps an inserted range as a start offset plus endOffset and reshapes that range when other
 * changes are merged against it. mergeWith routes overlaps to resolveOverlap, which shifts,
 * shrinks, trims or drops this insert according to the kind of change and whether it is applied.
 * shrinkOrSkip and split are the only ways the length is cut, and a length that falls to zero or
 * below drops the insert from the result. Undo removes the inserted range again through a detached
 * RemoveOperation.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.ResourceStrings;
import app.editor.SaxAttributeWriter;
import app.editor.AttributeSetImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** 
 * Base class for operations that insert content into the document. Tracks the
 * end offset of the inserted range.
 */
public abstract class InsertOperation extends BaseOperation
{
  protected int endOffset;

  @Override
  public final Collection<Operation> mergeWith(
    EditorDocument d, Change c, boolean merge, Collection<Operation> resolvedOperations) throws BadLocationException
  {
    // Removals and list changes are always merged, whatever the caller's flag says.
    return super.mergeWith(d, c,
      merge || c instanceof RemoveOperation || c instanceof ListOperation,
      resolvedOperations);
  }

  /**
   * This implementation returns false.
   */
  @Override
  protected final boolean isFragment(Operation op)
  {
    return false;
  }

  @Override
  protected final Collection<Operation> resolveOverlap(EditorDocument d, Change change, Collection<Operation> resolved) throws
    BadLocationException
  {
    // The change's start measured from this insert's start; it is negative when the change begins
    // earlier.
    int start = change.getStartAffectedRange() - getStartAffectedRange();

    if (change instanceof RemoveOperation)
    {
      if (change.isApplied())
      {
        // The abs makes removeEnd lie after the removal's start, whatever the sign of its delta.
        int removeEnd = change.getStartAffectedRange() + Math.abs(change.getLengthDelta());

        // the removed range lies entirely within this operation
        if (change.getStartAffectedRange() >= getStartAffectedRange() && removeEnd <= endOffset)
        {
          // A removal inside the insert only changes its length, through the delta added in
          // shrinkOrSkip.
          return shrinkOrSkip(change.getLengthDelta());
        }

        if (removeEnd <= getStartAffectedRange())
        {
          // A removal wholly before the insert moves it; the setStartAffectedRange override
          // carries endOffset along.
          setStartAffectedRange(getStartAffectedRange() + change.getLengthDelta());
        }
        else if (change.getStartAffectedRange() < getStartAffectedRange())
        {
          // The removal covers the insert's beginning, so the removal is kept first and the insert
          // is cut by the overlapping part.
          Collection<Operation> removes = new ArrayList<Operation>();
          removes.add(change);
          removes.addAll(shrinkOrSkip(change.getLengthDelta() - start));
          setStartAffectedRange(change.getEndAffectedRange());
          return removes;
        }
        else if (removeEnd > getStartAffectedRange())
        {
          Collection<Operation> removes = new ArrayList<Operation>();
          // The removal starts inside and runs past endOffset, so the tail from the removal's
          // start to endOffset is cut off; the insert comes first in the result.
          removes.addAll(shrinkOrSkip(change.getStartAffectedRange() - endOffset));
          removes.add(change);
          return removes;
        }

        return pairWith(change);
      }

      // An unapplied removal keeps only the part that overlaps the insert as a new RemoveOperation
      // in resolved.
      int overlapRegionStart = Math.max(
        change.getStartAffectedRange(),
        getStartAffectedRange());

      int overlapRegionEnd = Math.min(
        change.getEndAffectedRange(),
        endOffset);

      if (overlapRegionStart < overlapRegionEnd)
      {
        resolved.add(new RemoveOperation(overlapRegionStart, overlapRegionEnd, ((RemoveOperation)change).getAttributeMap()));
      }

      return pairWith(change);
    }
    else if (change instanceof ListOperation)
    {
      return collapseInto(d, change, resolved);
    }

    return shrinkOrSkip(change.getLengthDelta());
  }

  @Override
  protected final Collection<Operation> collapseInto(EditorDocument d, Change change, Collection<Operation> resolved) throws BadLocationException
  {
    int changeEndOffset = change.getEndAffectedRange();

    // When the list change's last character is a newline, it is left out, so a change that ends on
    // the insert's paragraph break still counts as inside it.
    String s = d.getText(changeEndOffset - 1, 1);

    boolean chopNewline = s.charAt(0) == '\n';

    if (chopNewline)
    {
      changeEndOffset--;
    }

    if (change.getStartAffectedRange() >= getStartAffectedRange() && changeEndOffset <= endOffset)
    {
      return Collections.singleton((Operation) this);
    }
    else
    {
      return pairWith(change);
    }
  }

   /**
    * Adds delta to the current length. For example, an insert 10..20 with delta -4 becomes 10..16,
    * while a delta of -10 or below yields an empty set and drops the insert.
    */
   private Collection<Operation> shrinkOrSkip(int delta)
  {
    int length = endOffset - getStartAffectedRange();

    int newLength = length + delta;

    if (newLength > 0)
    {
      setEndAffectedRange(newLength);
      return Collections.singleton((Operation) this);
    }
    else
    {
      return Collections.emptySet();
    }
  }

  @Override
  public final Collection<Operation> split(EditorDocument d, int s)
  {
    // Splitting at either end changes nothing. Splitting 10..20 at 14 leaves this as 10..14 and
    // adds an empty-text insert covering 14..20, with the same author and applied flag.
    if (s != getStartAffectedRange() && s != endOffset)
    {
      InsertStringOperation remainderOperation = new InsertStringOperation(s, new AttributeSetImpl(), "");

      remainderOperation.setEndAffectedRange(endOffset - s);
      remainderOperation.setAuthor(getAuthor());
      remainderOperation.setApplied(isApplied());

      setEndAffectedRange(s - getStartAffectedRange());

      return pairWith(remainderOperation);
    }
    else
    {
      return Collections.singleton((Operation) this);
    }
  }

  @Override
  public int getLengthDelta()
  {
    return endOffset - getStartAffectedRange();
  }


  @Override
  public String getDescription()
  {
    return ResourceStrings.getString(1485);
  }

  @Override
  public boolean isUnderline()
  {
    return true;
  }

  @Override
  public final void writeTo(ContentHandler h) throws SAXException
  {
    SaxAttributeWriter.writeElement(h, "insert", getAttributes());
  }

  @Override
  public int getEndAffectedRange()
  {
    return endOffset;
  }

  @Override
  protected final void setLength(int e)
  {
    // The argument is a length, so the end is always derived from the current start.
    endOffset = getStartAffectedRange() + e;
  }

  @Override
  protected final void setStartAffectedRange(int s)
  {
    int delta = s - getStartAffectedRange();

    // Moving the start moves the end by the same amount, so the length is kept; for example, 5..9
    // moved to start 7 becomes 7..11.
    endOffset += delta;

    super.setStartAffectedRange(s);
  }

  @Override
  public final void undo(EditorDocument doc) throws BadLocationException
  {
    // Only an applied insert is removed, and the flag is cleared first so a second undo does
    // nothing.
    if (isApplied())
    {
      super.setApplied(false);

      // a detached remove operation over this operation's range
      final RemoveOperation removeOperation = new RemoveOperation(getStartAffectedRange(),
                                                                  endOffset,
                                                                  Collections.emptyMap());
      removeOperation.markDetached();
      removeOperation.apply(doc);
    }
  }
}
