/*
 * Changes how deeply the list items in a range are nested, by indentAmount levels, and records the
 * list tag and style type the items had so undo can restore them. Apply and undo share one path:
 * collect the paragraphs, filter them, shift their depth, then commit the built HTML. mergeWith
 * folds two related indent changes into pieces whose overlapping part carries the summed indent,
 * and it discards any piece whose sum is zero. resolveOverlap trims a ListTypeOperation so that it
 * no longer covers this range.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.ListBuilder;
import app.editor.ListItem;
import app.editor.SaxAttributeWriter;
import app.editor.ResourceStrings;
import app.editor.StyleUtil;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Changes the indent level of list items.
 */
public final class ListIndentOperation extends ListOperation
{
  /**
   * The level of indent. A positive amount means make the list content more
   * deeply nested. A negative amount means make the list content less deeply
   * nested.
   */
  private int indentAmount;


  /**
   * end is an absolute offset: endOffset is set directly after the start, so it is not shifted by
   * setStartAffectedRange.
   */
  public ListIndentOperation(int start,
                           int end,
                           int bias,
                           int indentAmount,
                           HTML.Tag listTag)
  {
    setStartAffectedRange(start);
    this.endOffset = end;
    setBias(bias);
    this.indentAmount = indentAmount;
    this.listTag = listTag;
    setOriginalListTag(listTag);
  }

  @Override
  public final void applyChange(EditorDocument d) throws BadLocationException
  {
    ListBuilder builder = getParagraphs(d);

    Collection<ListItem> paras = filterParagraphs(d, builder);

    // Besides changing depths, this widens the operation's range to the items touched and records
    // their original tag and type, so undo sees the same range.
    applyListIndent(paras, false);

    builder.commitHtml();
  }

  @Override
  public final void undo(EditorDocument d) throws BadLocationException
  {
    ListBuilder builder = getParagraphs(d);

    Collection<ListItem> paras = filterParagraphs(d, builder);

    // The same pass runs with the direction inverted and the recorded original tag used.
    applyListIndent(paras, true);

    builder.commitHtml();
  }

  @Override
  public final Collection<Operation> mergeWith(EditorDocument d, Change c, boolean merge, Collection<Operation> resolvedOperations) throws BadLocationException
  {
    if (c instanceof ListIndentOperation && isRelated(c))
    {
      ListIndentOperation toMerge = (ListIndentOperation) c;

      ListIndentOperation merged = this;

      // The result starts with both operations; each branch reshapes them and can add a third
      // piece.
      Collection<Operation> operations = pairWith(toMerge);

      if (merged.hasSameRange(toMerge))
      {
        // Equal ranges become one operation with the summed indent, for example +1 and +2 become
        // +3, and toMerge is dropped.
        merged.absorbIndent(toMerge);
        operations.remove(toMerge);
      }
      else if (merged.startsAtSameOffset(toMerge))
      {
        // This moves to start at toMerge's end, and toMerge, covering the shared start, takes the
        // summed indent.
        merged.mergeIntoStart(toMerge);
      }
      else if (merged.spansInside(toMerge))
      {
        // if we end in a different place then we need to add an operation
        // that deals with the rest
        if (!merged.sharesEnd(toMerge))
        {
          // This keeps the part before toMerge, toMerge takes the summed indent, and a copy of
          // this covers what follows toMerge's end.
          operations.add(merged.createSubOperation(toMerge.getEndAffectedRange(), merged.getEndAffectedRange()));
        }
        merged.mergeIntoEnd(toMerge);
      }
      else if (merged.encloses(toMerge))
      {
        if (!merged.sharesEnd(toMerge))
        {
          // Here toMerge is cut to the part before this and, if the ends differ, a copy covers the
          // part after this, while this takes the summed indent.
          operations.add(toMerge.createSubOperation(merged.getEndAffectedRange(), toMerge.getEndAffectedRange()));
        }
        toMerge.setEndAffectedRange(merged.getStartAffectedRange() - toMerge.getStartAffectedRange());

        merged.absorbIndent(toMerge);
      }
      else if (merged.overlapsStart(toMerge))
      {
        // The part of toMerge from this start on becomes remainder, which takes the summed indent;
        // this moves past it and toMerge keeps only what lies before this.
        ListIndentOperation remainder = (ListIndentOperation) toMerge.createSubOperation(merged.getStartAffectedRange(), toMerge.getEndAffectedRange());

        merged.mergeIntoStart(remainder);

        toMerge.setEndAffectedRange(remainder.getStartAffectedRange() - toMerge.getStartAffectedRange());

        operations.add(remainder);
      }
      else if (merged.startsInsideAndExtends(toMerge))
      {
        // put us back together: the overlap is taken from toMerge before it is cut back to start
        // where this operation ends.
        ListIndentOperation bSubOp = (ListIndentOperation) toMerge.createSubOperation(toMerge.getStartAffectedRange(), merged.getEndAffectedRange());

        // The overlap was copied into bSubOp first, because these two calls move toMerge past this
        // operation's end.
        toMerge.setStartAffectedRange(merged.getEndAffectedRange());
        toMerge.setEndAffectedRange(toMerge.getEndAffectedRange() - merged.getEndAffectedRange());

        merged.mergeIntoEnd(bSubOp);

        operations.add(bSubOp);
      }

      // either one of these ops has zero indent then we can get rid of it...
      if (merged.indentAmount == 0) operations.remove(merged);
      // Indents that cancel, such as +1 and -1 over the same range, leave no operation to keep.
      if (toMerge.indentAmount == 0) operations.remove(toMerge);

      return operations;
    }

    return super.mergeWith(d, c, merge, resolvedOperations);
  }

  @Override
  protected final Collection<Operation> resolveOverlap(EditorDocument d, Change doneOperation, Collection<Operation> resolvedOperations) throws BadLocationException
  {
    if (doneOperation instanceof ListTypeOperation)
    {
      ListTypeOperation listOp = (ListTypeOperation) doneOperation;

      ListIndentOperation thisOperation = this;

      // Ranges that only touch need no trimming, so both operations are kept.
      if (endsAtStart(listOp) || thisOperation.abutsEnd(listOp))
      {
        return thisOperation.pairWith(listOp);
      }
      else if (!thisOperation.hasSameRange(listOp))
      {
        if (thisOperation.encloses(listOp))
        {
          Collection<Operation> newOperations = thisOperation.pairWith(listOp);

          // The list-type change is cut to what lies before this range, and post covers what
          // follows it, so three operations come back.
          ListOperation post = listOp.createSubOperation(thisOperation.getEndAffectedRange(), listOp.getEndAffectedRange());
          newOperations.add(post);

          listOp.setEndAffectedRange(thisOperation.getStartAffectedRange() - listOp.getStartAffectedRange());

          return newOperations;
        }
        else if (thisOperation.overlapsStart(listOp))
        {
          listOp.setEndAffectedRange(thisOperation.getStartAffectedRange() - listOp.getStartAffectedRange());

          return thisOperation.pairWith(listOp);
        }
        else if (thisOperation.startsInsideAndExtends(listOp))
        {
          listOp.setStartAffectedRange(thisOperation.getEndAffectedRange());
          listOp.setEndAffectedRange(listOp.getEndAffectedRange() - thisOperation.getEndAffectedRange());

          return thisOperation.pairWith(listOp);
        }
      }

      // With the same range, or with an overlap no branch handles, only this operation is kept and
      // the list-type change is dropped.
      return Collections.singleton((Operation) thisOperation);
    }

    return super.resolveOverlap(d, doneOperation, resolvedOperations);
  }

  private void absorbIndent(ListIndentOperation toMerge)
  {
    indentAmount += toMerge.indentAmount;
  }

  private void mergeIntoStart(ListIndentOperation toMerge)
  {
    setStartAffectedRange(toMerge.getEndAffectedRange());
    setEndAffectedRange(getEndAffectedRange() - toMerge.getEndAffectedRange());

    pushIndentTo(toMerge);
  }

  private void mergeIntoEnd(ListIndentOperation toMerge)
  {
    setEndAffectedRange(toMerge.getStartAffectedRange() - getStartAffectedRange());

    pushIndentTo(toMerge);
  }

  private void pushIndentTo(ListIndentOperation toMerge)
  {
    toMerge.indentAmount += indentAmount;
  }

  @Override
  protected final ListOperation createSubOperation(int start, int end)
  {
    // The piece copies bias, indent, list tag and metadata, and only the range differs.
    ListIndentOperation result = new ListIndentOperation(start, end, getBias(), indentAmount, getListTag());
    copyMetaTo(result);
    return result;
  }

  private void applyListIndent(Collection<ListItem> paras,
                               boolean undo)
  {
    HTML.Tag listTag = this.listTag;
    // Math.abs leaves Integer.MIN_VALUE unchanged, so that value still reaches the
    // remove-all-nesting branch below.
    int indentAmount = Math.abs(this.indentAmount);
    boolean indent = this.indentAmount >= 0;

    if (undo)
    {
      indent = !indent;
      listTag = getOriginalListTag();
    }

    // Read before the loop overwrites it, so undo restores the type recorded before this pass.
    final String originalType = getOriginalListType();

    // widen this operation's range to cover every list item it changes
    for (ListItem item : paras)
    {
      // For example, range 10..20 and an item at 8..25 widen the range to 8..25.
      setStartAffectedRange(Math.min(getStartAffectedRange(), item.getStartOffset()));
      setEndAffectedRange(Math.max(item.getEndOffset(), getEndAffectedRange()) - getStartAffectedRange());

      // a list item without a list tag is recorded as a paragraph
      if (item.getListTag() == null)
      {
        // The original tag and type are overwritten for each item, so the last item's values are
        // the ones kept.
        setOriginalListTag(HTML.Tag.P);
        setOriginalListType(null);
      }
      else
      {
        setOriginalListType((String) item.getAttributeSet().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
        setOriginalListTag(item.getListTag());
      }

      if (indentAmount == Integer.MIN_VALUE)
      {
        // This branch sets no list tag and restores no style type.
        item.setDepth(0);// remove all nesting
      }
      else
      {
        for (int i = 0; i < indentAmount; i++)
        {
          if (indent)
          {
            item.incrementDepth();
          }
          else
          {
            item.decrementDepth();
          }
        }

        if (listTag != null)
        {
          item.setListTag(listTag);
        }

        if (undo)
        {
          // restore the original style type attribute of the list items
          MutableAttributeSet newAttrSet = StyleUtil.copyAttributes(item.getAttributeSet());

          if (originalType == null)
          {
            newAttrSet.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
          }
          else
          {
            newAttrSet.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, originalType);
          }

          item.setAttributeSet(newAttrSet);
        }
      }
    }
  }

  @Override
  public final String getDescription()
  {
    return ResourceStrings.getString(1522);
  }

  @Override
  public final boolean isListItemSymbolPainted()
  {
    return true;
  }

  @Override
  public final String toString()
  {
    return "Change List Indent (" + getStartAffectedRange() + ',' + getEndAffectedRange() +
      ") " + getOriginalListTag();
  }

  public final int getIndentAmount()
  {
    return indentAmount;
  }

  @Override
  public final String getElementName()
  {
    return "changeListItemIndent";
  }

  @Override
  final AttributesImpl getAttributes()
  {
    final AttributesImpl attributes = super.getAttributes();

    // The indent is written with the shared attributes so the operation can be rebuilt with the
    // same amount.
    SaxAttributeWriter.addIntAttribute(attributes, "indentAmount", indentAmount);

    return attributes;
  }
}
