package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetImpl;
import app.editor.ExtraHtmlTag;
import app.editor.OperationMerger;
import app.editor.SaxAttributeWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Base class for all operations/changes.
 */
abstract class BaseOperation implements Change {
    /**
     * Every instance takes the next counter value, so ids follow creation order starting at 0.
     */
    private static long idCounter = 0;
    private final long localId;
    private String author;
    private int startAffectedRange;
    private boolean applied;

    protected Position[] affectedRanges;

    private Change next;
    private Operation linked;
    private Date date = new Date();

    BaseOperation() {
        localId = idCounter++;
    }

    @Override
    public boolean adjustForEdit(EditorDocument oplog, Operation edit) {
        // An edit that ends at or before this start moves the range by the negated delta. For
        // example, 10..15 with delta 4 becomes 6..11.
        int delta = edit.getLengthDelta();

        if (edit.getEndAffectedRange() <= getStartAffectedRange()) {
            shift(-delta);
        } else if (getStartAffectedRange() <= edit.getStartAffectedRange() && getEndAffectedRange() >= edit.getEndAffectedRange()
                && getEndAffectedRange() != edit.getStartAffectedRange()) {
            // nested insertion/addition
            setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() - delta);
        }
        // Always reports that the adjustment was handled.
        return true;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int getStartAffectedRange() {
        return startAffectedRange;
    }

    @Override
    public boolean isPending(EditorDocument oplog) throws BadLocationException {
        return false;
    }

    public void finish(EditorDocument oplog) throws BadLocationException {
    }

    /**
     * Merges a new Operation with this already applied, marked-up op. Returns a single op if ops are combined; else both.
     */
    @Override
    public Collection<Operation> mergeWith(EditorDocument oplog, Change newChange, boolean supportsMark, Collection<Operation> candidates)
            throws BadLocationException {

        // An addition wholly before this op only moves this op; both are kept.
        if (endsBeforeEdit(newChange)) {
            return shiftAndCollect(newChange);
        }
        // List operations count as fragments, so they skip overlap resolution even when marking is
        // supported.
        if (supportsMark && !isFragment((Operation) newChange)) {
            if (isOverlapping(newChange)) {
                if (newChange instanceof PropertyOperation) {
                    return collapseInto(oplog, newChange, candidates);
                }
                return resolveOverlap(oplog, newChange, candidates);
            }
        } else if (endsAtStart(newChange)) {
            // The pair built here is discarded. The final return builds the same pair.
            shiftAndCollect(newChange);
        } else if (startsAtSameOffset(newChange)) {
            if (newChange instanceof RemoveOperation) {
                // An unapplied removal gives start minus end, so removing 8..11 gives -3.
                int len = newChange.isApplied() ? newChange.getLengthDelta() : newChange.getStartAffectedRange() - newChange.getEndAffectedRange();

                int oldLength = getEndAffectedRange() - getStartAffectedRange();

                // This op now begins where the removal ends, and its end is set to its old length
                // plus len: length 7 with len -3 gives 4.
                setStartAffectedRange(newChange.getEndAffectedRange());
                setEndAffectedRange(oldLength + len);

                // ElementOperation stays alive when its range is empty. Other ops are dropped when
                // the end is not past the start.
                boolean equal = this instanceof ElementOperation ? getEndAffectedRange() < getStartAffectedRange() : getEndAffectedRange() <= getStartAffectedRange();

                if (equal) {
                    // This op was fully consumed by the removal, so only the removal remains.
                    return Collections.singleton(newChange);
                }
            } else {
                shift(newChange.getLengthDelta());
            }

            return pairWith(newChange);
        } else if (spansInside(newChange) || startsInsideAndExtends(newChange)) {
            return resolveWith(oplog, newChange, candidates);
        } else if (enclosesDeletion(newChange)) {
            return Collections.singleton(newChange);
        } else {
            // The removal covers this op's start. The overlap is cut off and this op now begins at
            // the removal's end.
            if (overlapsStart(newChange) && newChange instanceof RemoveOperation) {
                if (newChange.getLengthDelta() == 0) {
                    // For op 10..20 and removal 5..14 with zero delta, the overlap is 4. The end
                    // is set to 10 - 4 = 6 and the start becomes 14.
                    int remove = newChange.getEndAffectedRange() - getStartAffectedRange();
                    setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() - remove);
                } else {
                    setEndAffectedRange(getEndAffectedRange() - getStartAffectedRange() + newChange.getLengthDelta());
                }
                setStartAffectedRange(newChange.getEndAffectedRange());
            }
        }

        // default, just pair with this operation.
        return pairWith(newChange);
    }

    @Override
    public boolean affectsRange(int startPos, int endPos) {
        // An empty range counts when it falls on or inside the edges. A non-empty range that only
        // touches an edge does not. For op 10..20, range 20..20 counts but 20..25 does not.
        return (startPos == endPos || startPos != getEndAffectedRange() && endPos != getStartAffectedRange()) && (isWithin(startPos) || isWithin(endPos) || startPos <= getStartAffectedRange()
                && endPos >= getEndAffectedRange());
    }

    @Override
    public boolean isStrikeThrough() {
        return false;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }

    @Override
    public boolean isDottedUnderlinePainted() {
        return false;
    }

    @Override
    public boolean isListItemSymbolPainted() {
        return false;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    @Override
    public void capturePositions(EditorDocument oplog) throws BadLocationException {
        // create positions
        affectedRanges = new Position[] {oplog.createPosition(getStartAffectedRange()), oplog.createPosition(getEndAffectedRange())};
    }

    @Override
    public void applyMarkup(EditorDocument oplog) throws BadLocationException {
        // An empty range gets a single "both" marker instead of a start and end pair.
        if (affectedRanges[0].getOffset() == affectedRanges[1].getOffset()) {
            insertMarker(oplog, affectedRanges[0].getOffset(), "both");
        } else {
            insertMarker(oplog, affectedRanges[0].getOffset(), "start");
            insertMarker(oplog, affectedRanges[1].getOffset(), "end");
        }

        // Cleared after use, so every applyMarkup needs a fresh capturePositions first.
        affectedRanges = null;
    }

    @Override
    public boolean isApplied() {
        return applied;
    }

    @Override
    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public Change getNext() {
        return next;
    }

    @Override
    public void setNext(Change next) {
        this.next = next;
    }

    /**
     * Whether the operation is excluded from merging.
     */
    protected boolean isFragment(Operation addition) {
        return addition instanceof ListOperation;
    }

    // === Overlap/bounds testing ===
    /**
     * Whether an operation affects/encloses any part of another op's range.
     */
    protected final boolean isOverlapping(Operation addition) {
        // Both edges are inclusive. An applied addition is measured by its length delta rather
        // than its stored end.
        return containsOffset(addition.getStartAffectedRange()) || containsOffset(effectiveEnd(addition)) || addition.getStartAffectedRange() <= getStartAffectedRange()
                && effectiveEnd(addition) >= getEndAffectedRange();
    }

    private boolean containsOffset(int offset) {

        return (offset >= getStartAffectedRange()) && (offset <= getEndAffectedRange());
    }

    // === op-op relations ===
    /**
     * Whether the operation ends where this op starts.
     */
    protected final boolean endsAtStart(final Operation addition) {
        return effectiveEnd(addition) == getStartAffectedRange();
    }

    protected final boolean startsInsideAndExtends(Operation addition) {
        return getStartAffectedRange() < addition.getStartAffectedRange() && addition.getStartAffectedRange() < getEndAffectedRange()
                && addition.getEndAffectedRange() > getEndAffectedRange();
    }

    protected final boolean overlapsStart(Operation addition) {
        int effectiveEnd = effectiveEnd(addition);
        return addition.getStartAffectedRange() < getStartAffectedRange() && effectiveEnd > getStartAffectedRange();
    }

    protected static int effectiveEnd(Operation addition) {
        // An applied op's end is its start plus the size of its delta: start 4 with delta -3 gives
        // 7.
        return addition.isApplied() ? addition.getStartAffectedRange() + Math.abs(addition.getLengthDelta()) : addition.getEndAffectedRange();
    }

    protected final boolean spansInside(Operation addition) {
        // Checking end - 1 allows the addition to end exactly at this end. For op 10..20, 12..20
        // matches but 10..15 does not.
        return isStrictlyInside(addition.getStartAffectedRange()) && isStrictlyInside(addition.getEndAffectedRange() - 1);
    }

    protected final boolean startsAtSameOffset(Operation addition) {
        return addition.getStartAffectedRange() == getStartAffectedRange();
    }

    /**
     * Whether the operation ends before this op's start, allowing for its length delta.
     *
     * @param addition to check
     */
    protected final boolean endsBeforeEdit(Operation addition) {
        // Start 10 with an addition ending at 12 and delta 5 gives 12 < 15, so the addition counts
        // as before.
        return addition.getEndAffectedRange() < getStartAffectedRange() + addition.getLengthDelta();
    }

    private Collection<Operation> shiftAndCollect(Operation newAddition) {
        shift(newAddition.getLengthDelta());
        return pairWith(newAddition);
    }

    /**
     * Merges the new operation with the marked-up operations at its start.
     *
     * @param newAddition to handle
     * @param candidates existing ops
     */
    protected Collection<Operation> resolveWith(EditorDocument oplog, Change newAddition, Collection<Operation> candidates) throws BadLocationException {
        // Property and list operations are only paired. Other ops are merged with the marked-up
        // ops at their start, and the result is sorted in forward order.
        if (!(newAddition instanceof PropertyOperation || newAddition instanceof ListOperation)) {
            Collection<Operation> changes = markedUpOperationsAt(oplog, newAddition.getStartAffectedRange()); // markedups
            TreeSet<Operation> revised = new TreeSet<Operation>(OperationComparator.FORWARD);
            OperationMerger.mergeOperations(oplog, newAddition, false, changes, revised, candidates);
            return revised;
        }
        return pairWith(newAddition);
    }

    protected void shift(int offsetDelta) {
        moveStart(getStartAffectedRange() + offsetDelta);
    }

    protected final Collection<Operation> pairWith(Operation newAddition) {
        // The result always holds this op first, then the new one.
        Collection<Operation> operations = new ArrayList<Operation>(2);
        operations.add(this);
        operations.add(newAddition);
        return operations;
    }

    /**
     * Used to merge op in a "similar" range.
     */
    protected abstract Collection<Operation> resolveOverlap(EditorDocument oplog, Change newAddition, Collection<Operation> candidate) throws BadLocationException;

    protected void setStartAffectedRange(int startAffectedRange) {
        this.startAffectedRange = startAffectedRange;
    }

    /**
     * Sets the length of the affected range, measured from its start.
     */
    protected void setEndAffectedRange(int length) {
        setLength(length);
    }

    protected abstract void setLength(int length);

    /**
     * Helper method to determine whether or not an offset lies in this Op's range, edges included.
     *
     * @return whether the offset lies within THIS Operation's range.
     * @param offset to be tested.
     */
    protected boolean isWithin(int offset) {
        return offset >= getStartAffectedRange() && offset <= getEndAffectedRange();
    }

    // inserts a single space carrying the change marker attributes
    private void insertMarker(DefaultStyledDocument oplog, int offset, String text) throws BadLocationException {
        MutableAttributeSet att = createMarkAttributes(text);
        // The offset is clamped to the document length, so a marker past the end is appended
        // instead.
        oplog.insertString(Math.min(oplog.getLength(), offset), " ", att);
    }

    protected final MutableAttributeSet createMarkAttributes(String text) {
        MutableAttributeSet att = new AttributeSetImpl();
        att.addAttribute(AttributeSet.NameAttribute, ExtraHtmlTag.change);
        att.addAttribute(HTML.Attribute.ID, String.valueOf(localId));
        att.addAttribute(HTML.Attribute.TYPE, text);
        return att;
    }

    AttributesImpl getAttributes() {
        AttributesImpl result = new AttributesImpl();
        SaxAttributeWriter.addStringAttribute(result, "id", String.valueOf(localId));
        // Asks XML readers to keep the whitespace inside the change.
        result.addAttribute(OperationManager.TRACK_CHANGES_NAMESPACE, "xml:space", "xml:space", "", "preserve");
        // The author is never written as null.
        SaxAttributeWriter.addStringAttribute(result, "author", author == null ? "" : author);
        SaxAttributeWriter.addDateAttribute(result, "time", date);
        return result;
    }

    // === Resolving-related overlaps ===
    /**
     * Collapse a later operation into this operation if it lies within the range of this operation; else pair both.
     */
    protected Collection<Operation> collapseInto(EditorDocument oplog, Change op, Collection<Operation> riggged) throws BadLocationException {
        // An op lying wholly inside this range is absorbed, and only this op is kept.
        if (op.getStartAffectedRange() >= getStartAffectedRange() && op.getEndAffectedRange() <= getEndAffectedRange()) {
            return Collections.singleton((Operation) this);
        }
        return pairWith(op);
    }

    protected final boolean encloses(Operation op) {
        return op.getStartAffectedRange() <= getStartAffectedRange()
                && effectiveEnd(op) >= getEndAffectedRange();
    }

    protected boolean enclosesDeletion(Operation op) {
        return op instanceof RemoveOperation && encloses(op);
    }

    /**
     * Mark element as being part of a change.
     */
    protected final void markElement(Element element) {
        String changeids = String.valueOf(localId);
        // Ids accumulate in a comma-separated list, so an element already marked "3" becomes
        // "3,7".
        if (element.getAttributes().isDefined("changeid")) {
            changeids = element.getAttributes().getAttribute("changeid") + "," + changeids;
        }
        MutableAttributeSet attributes = new AttributeSetImpl();
        attributes.addAttribute("changeid", changeids);
        ((EditorDocument) element.getDocument()).setElementAttributes(element, attributes, Collections.EMPTY_SET);
    }

    /**
     * Copies author, date and applied state to another operation.
     */
    protected void copyMetaTo(BaseOperation add) {
        add.setAuthor(author);
        add.setDate(date);
        add.setApplied(isApplied());
    }

    protected final boolean abutsEnd(Operation operation) {
        return getEndAffectedRange() == operation.getStartAffectedRange();
    }

    protected final boolean sharesEnd(Operation operation) {
        return operation.getEndAffectedRange() == getEndAffectedRange();
    }

    protected final boolean hasSameRange(Operation operation) {
        return getStartAffectedRange() == operation.getStartAffectedRange() && getEndAffectedRange() == operation.getEndAffectedRange();
    }

    private boolean isStrictlyInside(int start) {
        return getStartAffectedRange() < start && start < getEndAffectedRange();
    }

    /**
     * The pieces of this operation either side of the offset, which a new operation starting there
     * is merged with.
     */
    private Collection<Operation> markedUpOperationsAt(EditorDocument oplog, int offset) {
        return split(oplog, offset);
    }

    /**
     * Applies the operation if it is not applied yet.
     *
     * @return whether the operation was new to the document.
     */
    @Override
    public boolean applyIfNew(EditorDocument oplog) throws BadLocationException {
        if (isApplied()) {
            return false;
        }
        apply(oplog);
        setApplied(true);
        return true;
    }

    @Override
    public void redo(EditorDocument oplog) throws BadLocationException {
        apply(oplog);
    }

    /**
     * Brings the operation's own state in line with the document after it was applied again. Most
     * operations keep no such state.
     */
    @Override
    public void refresh(EditorDocument oplog) throws BadLocationException {
    }

    @Override
    public boolean isCompatibleWith(EditorDocument oplog, Operation operation) {
        return canMerge(operation);
    }

    /**
     * Links this operation to the one that took it in, such as a removal it now lies inside.
     */
    @Override
    public void attachTo(Operation operation) {
        linked = operation;
    }

    @Override
    public Operation getLinkedOperation() {
        return linked;
    }

    /**
     * Whether the operation and this one are linked, either way round.
     */
    protected boolean isRelated(Operation operation) {
        return operation == linked || operation instanceof BaseOperation && ((BaseOperation) operation).linked == this;
    }

    /**
     * Takes in a later operation that lies inside this one.
     *
     * @return whether the operation was taken in.
     */
    public boolean consume(EditorDocument oplog, Operation operation) {
        return false;
    }

    /**
     * Moves the start of the range; each subclass keeps its end as it needs.
     */
    protected void moveStart(int start) {
        setStartAffectedRange(start);
    }

    /**
     * Whether the operation ends where this starts or starts where this ends.
     */
    protected final boolean isAdjacent(Operation operation) {
        return endsAtStart(operation) || abutsEnd(operation);
    }

    protected static int startOf(Operation operation) {
        return operation.getStartAffectedRange();
    }

    /**
     * Whether this operation can join the other into one: only operations of one author can.
     */
    protected boolean canMerge(Operation operation) {
        return OperationMerger.canMerge(this, operation);
    }

    /**
     * Adjusts this operation for a change that does not merge with it.
     */
    protected Collection<Operation> combineInto(EditorDocument oplog, Change change, Collection<Operation> operations) throws BadLocationException {
        return adjustForChange(oplog, change, operations);
    }

    /**
     * Moves this operation for a change, as adjustForEdit does, and keeps both.
     */
    protected Collection<Operation> adjustForChange(EditorDocument oplog, Change change, Collection<Operation> operations) throws BadLocationException {
        adjustForEdit(oplog, change);
        return pairWith(change);
    }

    /**
     * Moves this operation along by a change's length and keeps both.
     */
    protected Collection<Operation> shiftLength(EditorDocument oplog, Change change, Collection<Operation> operations) throws BadLocationException {
        shift(change.getLengthDelta());
        return pairWith(change);
    }

    /**
     * Repaints an element whose attributes the operation changed or restored.
     */
    protected static void refreshElement(Element element) {
        final EditorDocument document = (EditorDocument) element.getDocument();
        document.fireChangedUpdate(document.new DefaultDocumentEvent(element.getStartOffset(),
                element.getEndOffset() - element.getStartOffset(), DocumentEvent.EventType.CHANGE));
    }
}
