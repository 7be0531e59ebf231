/*
 * Describes a tracked list change over a range from the start offset to endOffset. Applying it
 * first records the nesting depth at the start and then lets the subclass make the change. Refresh
 * and markup walk the paragraphs of the range. Merging, consuming and splitting keep the range in
 * step with other operations by moving endOffset. The change never adds or removes text, and it is
 * written out as one SAX element that carries the original list attributes.
 */
package com.lorvoria.editlive.java2.editor.operation;

import app.editor.EditorCaret;
import app.editor.ListBuilder;
import app.editor.ListItem;
import app.editor.PositionLookup;
import app.editor.SaxAttributeWriter;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class ListOperation extends BaseOperation {

    private static final Log LOG = LogFactory.getLog(ListOperation.class);
    /**
     * Absolute end of the range; shift and setLength keep it in step with the start offset.
     */
    protected int endOffset;
    /**
     * Depth of the enclosing block, set by updateNestingLevel; it is the base depth
     * getAffectedElements collects at, and copyMetaTo passes it on.
     */
    private int nestingLevel;
    protected HTML.Tag listTag;
    protected HTML.Tag originalListTag;
    protected String listName;
    protected String originalListType;
    /**
     * Passed to getAncestorAtDepth when applying, and compared by isCompatibleWith.
     */
    private int bias;

    public final void updateNestingLevel(Element context) {
        // Falls back to the context element itself when no enclosing block is found, so a depth is
        // always recorded.
        Element element = ElementUtils.findEnclosingBlock(context);
        if (element == null) {
            element = context;
        }
        nestingLevel = EditorCaret.depthOf(element);
    }

    @Override
    public final boolean apply(EditorDocument doc) throws BadLocationException {
        // The depth is taken before applyChange runs, so it reflects the structure at the start
        // offset before this change alters it.
        updateNestingLevel(ElementUtils.getAncestorAtDepth(doc, getStartAffectedRange(), bias));
        applyChange(doc);
        return true;
    }

    protected abstract void applyChange(final EditorDocument doc) throws BadLocationException;

    @Override
    public final void refresh(EditorDocument doc) throws BadLocationException {
        // Refreshing only refreshes the affected paragraphs. An implied paragraph is replaced by its
        // parent, so the real block gets refreshed.
        for (ListItem item : filterParagraphs(doc, getParagraphs(doc))) {
            Element elem = doc.getParagraphElement(item.getStartOffset());
            if (ElementUtils.getTag(elem) == HTML.Tag.IMPLIED) {
                elem = elem.getParentElement();
            }
            refreshElement(elem);
        }
        // Clearing affectedRanges makes later element lookups use the start offset and endOffset
        // again.
        affectedRanges = null;
    }

    /**
     * The list items of the change carry its id, as ChangeLoader reads a list change back.
     */
    @Override
    public final void applyMarkup(EditorDocument doc) throws BadLocationException {
        // The paragraph lookup may return an implied paragraph; its parent is marked instead, as
        // refresh does.
        for (ListItem item : filterParagraphs(doc, getParagraphs(doc))) {
            Element elem = doc.getParagraphElement(item.getStartOffset());
            if (ElementUtils.getTag(elem) == HTML.Tag.IMPLIED) {
                elem = elem.getParentElement();
            }
            markElement(elem);
        }
        // As in refresh, clearing the ranges sends later lookups back to the stored offsets.
        affectedRanges = null;
    }

    @Override
    AttributesImpl getAttributes() {
        AttributesImpl atts = super.getAttributes();
        // originalListTag is written unconditionally, so it must be set before writing; the type
        // and listName attributes are optional.
        SaxAttributeWriter.addStringAttribute(atts, "originalListTag", originalListTag.toString());
        if (originalListType != null) {
            SaxAttributeWriter.addStringAttribute(atts, "originalListType", originalListType);
        }
        if (listName != null) {
            // listName is written under the attribute name originalStartValue.
            SaxAttributeWriter.addStringAttribute(atts, "originalStartValue", listName);
        }
        return atts;
    }

    @Override
    public final void writeTo(ContentHandler out) throws SAXException {
        // Writes one empty element whose name the subclass supplies.
        SaxAttributeWriter.writeElement(out, getElementName(), getAttributes());
    }

    protected final ListBuilder getParagraphs(EditorDocument doc) {
        // The builder works on the elements of the current affected range, with null as its second
        // argument.
        return new ListBuilder(getAffectedElements(doc), null);
    }

    /**
     * When affectedRanges is set, its positions take the place of the stored offsets, so the range
     * follows document edits. The depth check still reads the stored start offset.
     */
    private Collection<Element> getAffectedElements(EditorDocument doc) {
        int start = getStartAffectedRange();
        int end = endOffset;
        if (affectedRanges != null) {
            start = affectedRanges[0].getOffset();
            end = affectedRanges[1].getOffset();
        }
        int depth = nestingLevel;
        // inside a list, look two levels deeper
        if (ListActions.isListElement(PositionLookup.elementAt(doc, getStartAffectedRange(), Position.Bias.Forward, depth))) {
            // The check reads the element at the stored start offset, even when the positions in
            // affectedRanges have moved.
            depth += 2;
        }
        return EditorCaret.collectElements(doc, start, end, Position.Bias.Forward, Position.Bias.Backward, depth);
    }

    public final HTML.Tag getListTag() {
        return listTag;
    }

    public final int getBias() {
        return bias;
    }

    @Override
    protected final void copyMetaTo(BaseOperation bop) {
        // The argument must be a ListOperation, or the cast throws ClassCastException. The
        // listTag, listName and bias fields are not copied here.
        ListOperation op = (ListOperation) bop;
        op.originalListTag = originalListTag;
        // The setter maps a single-letter code again; already mapped names are longer than one
        // character and pass through unchanged.
        op.setOriginalListType(originalListType);
        op.nestingLevel = nestingLevel;
        super.copyMetaTo(bop);
    }

    @Override
    public final boolean consume(EditorDocument doc, Operation operation) {
        // A later operation lying wholly inside this range shrinks or grows it by that operation's
        // delta. For example, start 10, end 30 and an insert of 5 give a length of 20 + 5 = 25.
        if (operation.getStartAffectedRange() >= getStartAffectedRange()
            && operation.getEndAffectedRange() < endOffset) {
            final int length = endOffset - getStartAffectedRange() + operation.getLengthDelta();
            setLength(length);
            return true;
        }
        return super.consume(doc, operation);
    }

    @Override
    public Collection<Operation> mergeWith(EditorDocument doc, Change newOperation, boolean sequential, Collection<Operation> stack) throws BadLocationException {
        // A non-list operation is handled by three cases below. A list operation, or a non-list
        // one matching none of them, goes to the base merge, and a list operation is always passed
        // as sequential.
        boolean isList = newOperation instanceof ListOperation;
        if (!isList) {
            if (isRelated(newOperation) || (newOperation.getLinkedOperation() != null && isRelated(newOperation.getLinkedOperation()))) {
                // the new operation is related to this one: keep it
                if (!newOperation.isApplied()) {
                    // A related operation that is not yet applied gets this list change redone on
                    // the document before only the new operation is returned.
                    redo(doc);
                }
                return Collections.singleton(newOperation);
            } else if (getStartAffectedRange() <= newOperation.getStartAffectedRange() 
                               && newOperation.getStartAffectedRange() < endOffset) {
                // Moves the end by the new operation's delta but not before its start. Example:
                // range 10 to 30 and an insert of 5 at 20 give max(35, 20) - 10 = 25, so the end
                // is 35. A removal of 15 at 20 gives max(15, 20) - 10 = 10, so the end is 20.
                setLength(Math.max(endOffset + newOperation.getLengthDelta(), newOperation.getStartAffectedRange()) - getStartAffectedRange());
                return pairWith(newOperation);
            } else if (endOffset == newOperation.getStartAffectedRange()) {
                // A new operation starting exactly at the end leaves the range unchanged and is
                // only paired.
                return pairWith(newOperation);
            }
        }
        return super.mergeWith(doc, newOperation, isList || sequential, stack);
    }

    @Override
    protected final boolean canMerge(Operation operation) {
        // List changes are never merged through canMerge; mergeWith and resolveOverlap handle
        // them.
        return false;
    }

    @Override
    protected Collection<Operation> resolveOverlap(EditorDocument doc, Change newOperation, Collection<Operation> stack) throws BadLocationException {
        if (!isOverlapping(newOperation) && !isAdjacent(newOperation)) {
            // Only for a new operation that neither overlaps nor touches this one. The start moves
            // by its delta, but never before the new operation's start, and the length is then
            // reset from endOffset and the same delta.
            moveStart(Math.max(getStartAffectedRange() + newOperation.getLengthDelta(), newOperation.getStartAffectedRange()));
            setLength(endOffset - getStartAffectedRange() + newOperation.getLengthDelta());
        }
        return pairWith(newOperation);
    }

    protected final Collection<ListItem> filterParagraphs(EditorDocument doc, ListBuilder builder) {
        // Keeps only the builder's items that lie among the elements of the current affected
        // range.
        return builder.itemsWithin(getAffectedElements(doc));
    }

    public abstract String getElementName();

    public final void setBias(int b) {
        bias = b;
    }

    @Override
    public final Collection<Operation> split(EditorDocument doc, int offset) {
        // An offset at either end of the range leaves nothing to split off.
        if (offset == getStartAffectedRange() || offset == endOffset) {
            return Collections.singleton((Operation) this);
        }
        try {
            ListBuilder paragraphs = getParagraphs(doc);
            int splitPoint = -1;
            for (ListItem listItem : filterParagraphs(doc, paragraphs)) {
                ListItem item = listItem;
                // The split goes at the start of the item containing the offset, or at its end if
                // that item opens the range. Example: for range 10 to 50 with items 10 to 20 and
                // 20 to 35, both offset 25 and offset 15 split at 20.
                if (item.getStartOffset() <= offset && item.getEndOffset() >= offset) {
                    splitPoint = item.getStartOffset();
                    if (splitPoint == getStartAffectedRange()) {
                        splitPoint = item.getEndOffset();
                    }
                    break;
                }
            }
            // This also covers -1, which is left when no item contains the offset, so the whole
            // change is kept.
            if (splitPoint <= getStartAffectedRange() || splitPoint >= endOffset) {
                return Collections.singleton((Operation) this);
            } else {
                // The right part is created before setLength shortens this one, so it still gets
                // the old endOffset.
                ListOperation rOp = createSubOperation(splitPoint, endOffset);
                setLength(splitPoint - getStartAffectedRange());
                return pairWith(rOp);
            }
        } catch (Exception e) {
            // guess we can't split this change
            LOG.error("Failed to split list operation.", e);
            return Collections.singleton((Operation) this);
        }
    }
    
    @Override
    public int getEndAffectedRange() {
        return endOffset;
    }

    @Override
    public int getLengthDelta() {
        // A list change reformats without adding or removing text.
        return 0;
    }

    @Override
    protected final void shift(int delta) {
        super.shift(delta);
        // The start and end move together, so the length is kept.
        endOffset += delta;
    }

    @Override
    protected final void setLength(int length) {
        // The length is measured from the current start.
        endOffset = getStartAffectedRange() + length;
    }

    protected abstract ListOperation createSubOperation(int start, int end);

    public final void setOriginalListTag(HTML.Tag tag) {
        originalListTag = tag;
    }

    public final HTML.Tag getOriginalListTag() {
        return originalListTag;
    }

    public final void setOriginalListType(String listType) {
        // Single-letter HTML list type codes become CSS list-style names, so "I" becomes
        // "upper-roman". Anything else, null included, is stored as given.
        if (listType != null && listType.length() == 1) {
            char c = listType.charAt(0);
            if (c == '1') {
                this.originalListType = "decimal";
                return;
            } else if (c == 'A') {
                this.originalListType = "upper-alpha";
                return;
            } else if (c == 'a') {
                this.originalListType = "lower-alpha";
                return;
            } else if (c == 'I') {
                this.originalListType = "upper-roman";
                return;
            } else if (c == 'i') {
                this.originalListType = "lower-roman";
                return;
            }
        }
        this.originalListType = listType;
    }

    public final String getOriginalListType() {
        return originalListType;
    }

    public final String getListName() {
        return listName;
    }

    public final void setListName(String n) {
        listName = n;
    }

    @Override
    final protected boolean isRelated(Operation operation) {
        // Only removals can be related.
        if (operation instanceof RemoveOperation) {
            if (super.isRelated(operation)) {
                return true;
            }

            // Besides the base check, a removal is related when it starts at least one before the
            // start and reaches at least endOffset - 1. Example: for a range 10 to 20, a removal
            // starting at 9 with an effective end of 19 qualifies.
            if (operation.getStartAffectedRange() <= getStartAffectedRange() - 1
                                      	&& effectiveEnd(operation) >= endOffset - 1) {
                return true;
            }
        }
        return false;
    }

    // === Relations with another list change, used when list changes are merged ===

    /** Whether the other change works on the same list level, so the two can be merged. */
    protected final boolean isCompatibleWith(ListOperation other) {
        return other.bias == bias;
    }

    /** Whether the change is this operation itself. */
    protected final boolean isSelfContained(Operation change) {
        return change == this;
    }

    /** Whether the change covers nothing and moves nothing. */
    protected final boolean isNoOp(Operation change) {
        return change.getStartAffectedRange() == change.getEndAffectedRange() && change.getLengthDelta() == 0;
    }

    /** Whether the other change covers all of this one. */
    protected final boolean isSubsumed(ListOperation other) {
        return other.getStartAffectedRange() <= getStartAffectedRange() && other.endOffset >= endOffset;
    }

    protected final boolean isEmptyRange(ListOperation other) {
        // True when the other change's start is not before its end.
        return other.getStartAffectedRange() >= other.endOffset;
    }

    /** Whether the other change starts with this one and ends inside it, so this now starts after it. */
    protected final boolean isAfterThis(ListOperation other) {
        return other.getStartAffectedRange() == getStartAffectedRange() && other.endOffset < endOffset;
    }

    /** Whether the other change starts inside this one and ends with it, so this now ends before it. */
    protected final boolean isBeforeThis(ListOperation other) {
        return other.getStartAffectedRange() > getStartAffectedRange() && other.endOffset == endOffset;
    }

    /** Whether the other change lies strictly inside this one. */
    protected final boolean overlapsTail(ListOperation other) {
        return other.getStartAffectedRange() > getStartAffectedRange() && other.endOffset < endOffset;
    }

    /** Whether the other change starts before this one and ends inside it. */
    protected final boolean overlapsHead(ListOperation other) {
        return other.getStartAffectedRange() < getStartAffectedRange() && other.endOffset > getStartAffectedRange()
            && other.endOffset < endOffset;
    }

    /** Whether the other change starts inside this one and ends after it. */
    protected final boolean spansThis(ListOperation other) {
        return other.getStartAffectedRange() >= getStartAffectedRange() && other.getStartAffectedRange() < endOffset
            && other.endOffset > endOffset;
    }
}
