package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetImpl;
import app.editor.SaxAttributeWriter;
import app.editor.OperationMerger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * A grouping of operations, kept sorted by position.
 */
public class MultiSetPropertiesOperation extends PropertyOperation {

    /**
     * Ordered by the forward comparator, so the first and last elements give the start and end of
     * the group.
     */
    protected SortedSet<Operation> operations = new TreeSet<Operation>(OperationComparator.FORWARD);
    private SortedSet<Operation> snapshot;

     MultiSetPropertiesOperation(int start, int end, AttributeSet addedAttributes, Collection<?> removedAttributes) {
        super(addedAttributes, removedAttributes);
        moveStart(start);
        // accumulatedDelta holds the span of the group, not a change in length.
        accumulatedDelta = end - start;
    }

    MultiSetPropertiesOperation() {
        super(new AttributeSetImpl(), Collections.emptyList());
    }

    public MultiSetPropertiesOperation(Collection<Operation> operations) {
        super(new AttributeSetImpl(), Collections.emptyList());
        this.operations.addAll(operations);
    }

    @Override
    public boolean apply(EditorDocument doc) throws BadLocationException {
        // The grouping itself changes nothing. Its effects come from refresh and redo of its
        // members.
        setApplied(true);
        return true;
    }

    @Override
    public void setAuthor(String author) {
        super.setAuthor(author);
        // The applied copies, which writeTo writes, have it as the members do.
        for (Operation operation : appliedCopies()) {
            operation.setAuthor(author);
        }
        for (Operation operation : operations) {
            operation.setAuthor(author);
        }
    }

    @Override
    public final void redo(final EditorDocument doc) throws BadLocationException {
        for (Change operation : (SortedSet<Change>) (SortedSet) operations) {
            operation.redo(doc);
        }
    }

    @Override
    public Collection<Operation> mergeWith(EditorDocument doc, Change newOperation, boolean immediatelyAfter,
                                                Collection<Operation> moved) throws BadLocationException {

        final TreeSet<Operation> result = new TreeSet<Operation>(OperationComparator.FORWARD);
        OperationMerger.mergeOperations(doc, newOperation, immediatelyAfter, operations, result, moved);

        // A new operation that the merger kept beside the grouped ones (a removal elsewhere, say)
        // stays an operation of its own: it is taken out of the group and returned beside it. One
        // the merger absorbed is not in the result and is not returned.
        final boolean addNewOperation = result.contains(newOperation);
        if (addNewOperation) {
            result.remove(newOperation);
        }

        operations = new OperationSet(result);
        // The applied copies that undo puts back follow the same change, so a reject after text
        // before them was removed or added finds their elements where they now are.
        if (snapshot != null) {
            final TreeSet<Operation> movedSnapshot = new TreeSet<Operation>(OperationComparator.FORWARD);
            OperationMerger.mergeOperations(doc, newOperation, false, snapshot, movedSnapshot, new ArrayList<Operation>());
            movedSnapshot.remove(newOperation);
            snapshot = movedSnapshot;
        }

        // A following grouping that touches this one at either end is folded in, so the result is
        // a single operation.
        if (newOperation instanceof MultiSetPropertiesOperation &&
                 (immediatelyAfter && (newOperation.getEndAffectedRange() == getStartAffectedRange()
                                        || getEndAffectedRange() == newOperation.getStartAffectedRange()))) {
             final MultiSetPropertiesOperation newOperationImpl = (MultiSetPropertiesOperation) newOperation;
             operations.addAll(newOperationImpl.operations);
             if (snapshot != null) {
                 for (final ElementPropertiesOperation eOp : (SortedSet<ElementPropertiesOperation>) (SortedSet) newOperationImpl.appliedCopies()) {
                     snapshot.add((Operation) eOp.clone());
                 }
             }

             return Collections.singleton((Operation) this);
        }

        final SortedSet<Operation> returnSet = new TreeSet<Operation>(OperationComparator.FORWARD);

        if (addNewOperation) {
            returnSet.add(newOperation);
        }
        // An empty grouping is dropped from the result.
        if (!operations.isEmpty()) {
            returnSet.add(this);
        }
        return returnSet;
    }

    /**
     * The group's range is its members': an undone edit moves them, and the applied copies undo
     * puts back, as a merge does.
     */
    @Override
    public boolean adjustForEdit(EditorDocument doc, Operation edit) {
        OperationMerger.restoreInto(doc, (Change) edit, operations);
        if (snapshot != null) {
            OperationMerger.restoreInto(doc, (Change) edit, snapshot);
        }
        return true;
    }

    @Override
    public final boolean consume(EditorDocument doc, Operation operation) {
        OperationMerger.mergeInto(doc, operation, operations);
        if (!operations.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public int getStartAffectedRange() {
        if (operations.isEmpty()) {
            return super.getStartAffectedRange();
        }
        Operation firstOp = operations.iterator().next();
        return firstOp.getStartAffectedRange();
    }

    @Override
    public int getEndAffectedRange() {
        if (operations.isEmpty()) {
            return super.getEndAffectedRange();
        }
        Operation last = operations.last();
        return last.getEndAffectedRange();
    }

    @Override
    public final Collection<Operation> split(final EditorDocument doc, final int offset) {
        final MultiSetPropertiesOperation newOp = createSubOperation(offset, getEndAffectedRange());
        // This operation keeps the part before the offset. Its members are cleared and then handed
        // back out by distribute.
        accumulatedDelta = offset - getStartAffectedRange();
        final ArrayList<Operation> operationsCopy = new ArrayList<Operation>(operations);
        operations.clear();
        distribute(doc, offset, operationsCopy, newOp, true);
        return pairWith(newOp);
    }

    protected MultiSetPropertiesOperation createSubOperation(int startPos, int endPos) {
        final MultiSetPropertiesOperation result = new MultiSetPropertiesOperation(startPos, endPos, addedProperties, removedProperties);
        result.setAuthor(getAuthor());
        result.setDate(getDate());
        return result;
    }

    /**
     * Splits operations between this operation and another at an offset.
     *
     * @param doc the document.
     * @param offset the split point.
     * @param ops the operations to distribute.
     * @param newOp receives the operations that lie after the offset.
     * @param undoable whether operations spanning the offset are split.
     */
    private void distribute(final EditorDocument doc, final int offset, final Collection<Operation> ops, final MultiSetPropertiesOperation newOp, boolean undoable) {
        for (final Change newOperation : (Collection<Change>) (Collection) ops) {
            if (newOperation.getEndAffectedRange() <= offset) {
                addOperation(newOperation);
            } else if (newOperation.getStartAffectedRange() < offset) {
                // Only one level of splitting is done. The pieces of a split member are not split
                // again even if one of them still spans the offset.
                if (undoable) {
                    distribute(doc, offset, newOperation.split(doc, offset), newOp, false);
                } else {
                    addOperation(newOperation);
                }
            } else {
                newOp.addOperation(newOperation);
            }
        }
    }

    @Override
    public final void writeTo(ContentHandler out) throws SAXException {
        SaxAttributeWriter.startElement(out, "multiplepropertychange", getAttributes());
        SaxAttributeWriter.writeNewLine(out);
        for (Object aSnapshot : appliedCopies()) {
            SaxAttributeWriter.writeIndent(out);
            ((Change) aSnapshot).writeTo(out);
            SaxAttributeWriter.writeNewLine(out);
        }
        SaxAttributeWriter.endElement(out, "multiplepropertychange");
    }

    /**
     * Each change of the group is marked up under its own id, as writeTo writes it.
     */
    @Override
    public final void capturePositions(EditorDocument doc) throws BadLocationException {
        for (Object aSnapshot : appliedCopies()) {
            ((Change) aSnapshot).capturePositions(doc);
        }
    }

    @Override
    public final void applyMarkup(EditorDocument doc) throws BadLocationException {
        for (Object aSnapshot : appliedCopies()) {
            ((Change) aSnapshot).applyMarkup(doc);
        }
    }

    /**
     * The applied copies undo puts back, taken by refresh; until then the members are the applied
     * changes (as a group read back from markup, or one whose members were applied as it was made).
     */
    private SortedSet<Operation> appliedCopies() {
        return snapshot == null ? operations : snapshot;
    }

    public final Collection<Operation> getOperations() {
        return operations;
    }

    @Override
    public final void refresh(EditorDocument doc) throws BadLocationException {
        // clone the property operations into the snapshot
        final SortedSet<Operation> copiedOperations = new TreeSet<Operation>(OperationComparator.FORWARD);
        // Every member must be an ElementPropertiesOperation, or the cast fails. The snapshot
        // holds clones so that later merges do not change what was applied.
        for (final ElementPropertiesOperation eOp : (SortedSet<ElementPropertiesOperation>) (SortedSet) operations) {
            copiedOperations.add((Operation) eOp.clone());
        }
        this.snapshot = copiedOperations;
        SortedSet<Operation> mergedOperations = mergeAdjacentAttributes(doc, this.snapshot);
        TrackChangesManager.applyAll(doc, mergedOperations);
    }

    /**
     * Each member is merged into the last member that was kept. Members the earlier one absorbs
     * are removed, and the set is changed in place.
     */
    private static SortedSet<Operation> mergeAdjacentAttributes(final EditorDocument document, final SortedSet<Operation> snapshot) {
        ElementPropertiesOperation previous = null;
        final Iterator<Operation> it = snapshot.iterator();
        while (it.hasNext()) {
            Operation operation = it.next();
            if (operation instanceof ElementPropertiesOperation) {
                ElementPropertiesOperation current = (ElementPropertiesOperation) operation;
                if (previous != null) {
                    final boolean merged = previous.consume(document, current);
                    if (merged) {
                        it.remove();
                    } else {
                        previous = current;
                    }
                } else {
                    previous = current;
                }
            }
        }
        return snapshot;
    }

    @Override
    public final void undo(final EditorDocument doc) throws BadLocationException {
        TrackChangesManager.undoAll(doc, appliedCopies());
    }

    public final void addOperation(Operation operation) {
        // The first member sets the group's range. Later members only widen it.
        if (operations.isEmpty()) {
            moveStart(operation.getStartAffectedRange());
            accumulatedDelta = operation.getEndAffectedRange() - operation.getStartAffectedRange();
        } else {
            moveStart(Math.min(operation.getStartAffectedRange(), getStartAffectedRange()));
            accumulatedDelta = Math.max(operation.getEndAffectedRange(), getEndAffectedRange()) - getStartAffectedRange();
        }
        // Members take the group's author.
        operation.setAuthor(getAuthor());
        operations.add(operation);
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder("Multiple SetProperties [");
        result.append(getStartAffectedRange()).append(',').append(getEndAffectedRange()).append(" (");

        final Iterator<Operation> iterator = operations.iterator();
        while (iterator.hasNext()) {
            final Operation operation = iterator.next();
            result.append(operation.toString());
            if (iterator.hasNext()) {
                result.append(", ");
            }
        }
        result.append(")]");
        return result.toString();
    }
}
