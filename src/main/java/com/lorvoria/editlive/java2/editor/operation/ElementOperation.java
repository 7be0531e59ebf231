/*
 * Removes a whole element from the document as a tracked change, rather than a plain text range.
 * The constructor climbs from the given element to the highest ancestor reached through only
 * children whose parent is not a block container. applyIfNew records the removed content in an
 * AttributeStreamWriter, removes the element and keeps the negative length change. Undo calls the
 * inherited undoRemoval directly, while the overriding undoRemoval does nothing. When other
 * changes arrive, adjustForChange merges two overlapping element removals into one, widens a
 * surrounding text removal, or shifts this removal's start.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.xml.transform.TransformerFactoryConfigurationError;

public final class ElementOperation extends RemoveOperation {
	/**
	 * Element being deleted.
	 */
	private Element outerElement;
	/**
	 * Set to start minus end offset of the removed element, so it is zero or negative.
	 */
	private int lengthDelta;
	
	public ElementOperation(Element element, Map<String, String> customTagValues) {
		// The range passed up is the given element's own offsets, even when outerElement ends up
		// being a larger ancestor.
		super(element.getStartOffset(), element.getEndOffset(), customTagValues);

		outerElement = element;
		// Example: a leaf whose parent holds only that leaf and is not a block container makes the
		// parent the element to delete. Climbing continues while each further parent also has
		// exactly one child.
		while (outerElement.getParentElement() != null
			&& outerElement.getParentElement().getElementCount() == 1
			&& !ElementUtils.isBlockContainerTag(ElementUtils.getTag(outerElement.getParentElement()))) {
			// Keep climbing upward through sole children.
			outerElement = outerElement.getParentElement();
		}
	}
	
	@Override
	public final boolean applyIfNew(EditorDocument document) throws BadLocationException {
		removedContent = new AttributeStreamWriter(attributes);
		buildContent(document, removedContent);
		computeTags(document, outerElement);
		// Read before removeElementSafely, so the offsets describe the element as it stood in the
		// document.
		lengthDelta = outerElement.getStartOffset() - outerElement.getEndOffset();
		document.removeElementSafely(outerElement);
		// Once cleared, isCovered can no longer match any element.
		outerElement = null;
		setApplied(true);
		return true;
	}
	
	@Override
	public final void undo(EditorDocument document) throws BadLocationException {
		// Goes straight to the inherited removal undo, past this class's empty override.
		super.undoRemoval(document);
	}
	
	/**
	 * Empty, so inherited code paths that call undoRemoval do nothing for this operation.
	 */
	@Override
	public final void undoRemoval(EditorDocument document) throws BadLocationException, TransformerFactoryConfigurationError {
		// Do nothing.  Handle it ourselves.
	}
	
	@Override
	public final int getLengthDelta() {
		return lengthDelta;
	}
	
	@Override
	public final int getEndAffectedRange() {
		// After removal the affected range collapses to zero width at its start.
		return getStartAffectedRange();
	}
	
	@Override
	protected final Collection<Operation> mergeRange(EditorDocument document, Change change) throws BadLocationException {
		return null;
	}
	
	@Override
	protected final Collection<Operation> adjustForChange(EditorDocument document, Change change, Collection<Operation> operations) throws BadLocationException {
		// Start minus length delta gives the other removal's original end. Example: the change
		// starts at 10 with delta -5, so it covered 10..15, and this removal starting at 12 falls
		// inside it.
		if (change instanceof ElementOperation
			&& change.getStartAffectedRange() <= getStartAffectedRange()
			&& change.getStartAffectedRange() - change.getLengthDelta() > getStartAffectedRange()) {
			// Deleted element overlaps this if we undo it.
			ElementOperation earlyRemove;
			ElementOperation laterRemove;
			// The lower local id is treated as the earlier removal.
			if (getLocalId() < change.getLocalId()) {
				earlyRemove = this;
				laterRemove = (ElementOperation) change;
			}
			else {
				earlyRemove = (ElementOperation) change;
				laterRemove = this;
			}
			
			// Insert the earlier operation's content into the later one.
			ElementOperation firstRemove = laterRemove;
			int secondTagDepth = earlyRemove.startTagDepth - earlyRemove.endTagDepth;
			int firstTagDepth = firstRemove.startTagDepth - firstRemove.endTagDepth - secondTagDepth;
			
			// Example: this starts at 12 and the change at 10, so the earlier content goes in
			// after 2 characters of text.
			int firstIndexDifference = getStartAffectedRange() - change.getStartAffectedRange();
			firstRemove.removedContent.insertParts(earlyRemove.removedContent, firstTagDepth, firstIndexDifference);
			
			// The merged removal starts at the lower of the two starts, and its delta is the sum,
			// for example -5 + -3 = -8.
			firstRemove.moveStart(Math.min(laterRemove.getStartAffectedRange(), earlyRemove.getStartAffectedRange()));
			firstRemove.lengthDelta = firstRemove.getLengthDelta() + earlyRemove.getLengthDelta();
			return Collections.singleton((Operation) firstRemove);
		}
		else if (change instanceof RemoveOperation
			&& change.getStartAffectedRange() < getStartAffectedRange()
			&& change.getEndAffectedRange() > getEndAffectedRange()) {
			// Change spans over entire area of element being deleted.  Revert this and delete both.
			RemoveOperation newRemove = new RemoveOperation(change.getStartAffectedRange(), change.getEndAffectedRange() - lengthDelta, attributes);
			newRemove.setAuthor(change.getAuthor());
			newRemove.setDate(change.getDate());
			super.undoRemoval(document);
			return Collections.singleton((Operation) newRemove);
		}
		else {
			// No overlap: this removal's start is shifted by the change's length delta.
			moveStart(getStartAffectedRange() + change.getLengthDelta());
			return pairWith(change);
		}
	}
	
	@Override
	protected final boolean isCovered(Element element, int startOffset, int endOffset) {
		// Covered if the element is the deleted element or lies inside it.
		while (element != null) {
			if (element == outerElement) {
				return true;
			}
			
			element = element.getParentElement();
		}
		
		return false;
	}
	
	@Override
	public final boolean apply(EditorDocument document) throws BadLocationException {
		// Always false; the real work happens in applyIfNew.
		return false;
	}
	
	@Override
	public final String getType() {
		return "element";
	}
	
	@Override
	public final Collection<Operation> split(EditorDocument document, int offset) {
		// Splitting deletions is not allowed.
		return Collections.singleton((Operation) this);
	}
}
