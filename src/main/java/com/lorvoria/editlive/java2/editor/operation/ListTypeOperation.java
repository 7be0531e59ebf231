/*
 * Sets the list tag, list-style-type and start value on the list items in a range, as a tracked
 * change. applyChange and undo both collect paragraphs through getParagraphs and filterParagraphs,
 * rewrite the items through applyToListItems and commit with commitHtml. undo passes in the
 * original values recorded during the previous rewrite. mergeWith combines, trims or splits this
 * operation against a later ListTypeOperation. resolveOverlap does the same against any
 * ListOperation and hands it this operation's recorded originals. createSubOperation builds the
 * pieces used when a range is split.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.ListBuilder;
import app.editor.ListItem;
import app.editor.ResourceStrings;
import app.editor.SaxAttributeWriter;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Change the type of a range of list items.
 */
public final class ListTypeOperation extends ListOperation {
	private final String listStyleType;
	/**
	 * The start value written into each item; the item's previous START attribute is recorded
	 * through setListName.
	 */
	private final String startValue;
	
	public ListTypeOperation(
		int startOffset,
		int endOffset,
		int bias,
		HTML.Tag listTag,
		String listStyleType,
		String startValue) {
		// Start and end come straight from the caller; endOffset and listTag are inherited fields.
		moveStart(startOffset);
		this.endOffset = endOffset;
		setBias(bias);
		this.listTag = listTag;
		this.listStyleType = listStyleType;
		this.startValue = startValue;
	}
	
	@Override
	public final void applyChange(EditorDocument document) throws BadLocationException {
		ListBuilder listBuilder = getParagraphs(document);
		applyToListItems(document, listBuilder, this.listTag, this.listStyleType, this.startValue);
		listBuilder.commitHtml();
	}
	
	@Override
	public final void undo(EditorDocument document) throws BadLocationException {
		ListBuilder listBuilder = getParagraphs(document);
		// Restores the recorded tag, type and start value. applyToListItems records originals
		// again as it goes, so after undo the recorded values are the ones just replaced.
		applyToListItems(document, listBuilder, this.originalListTag, this.originalListType, this.listName);
		listBuilder.commitHtml();
	}
 
	/**
	 * The depth of the first filtered item fixes the level, and only items at that depth are
	 * rewritten. Each rewritten item overwrites the recorded originals, so afterwards they hold
	 * the last rewritten item's values. Type and START are recorded only when the item has an
	 * attribute set; otherwise the earlier recorded values remain.
	 */
	private void applyToListItems(EditorDocument document, ListBuilder listBuilder, HTML.Tag listTag, String listType, String listSequence) {
		int level = -1;
		for (ListItem listItem : filterParagraphs(document, listBuilder)) {
			if (level == -1) {
				level = listItem.getDepth();
			}

			if (level == listItem.getDepth()) {
				setOriginalListTag(listItem.getListTag());
				if (listItem.getAttributeSet() != null) {
					setOriginalListType((String) listItem.getAttributeSet().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
					setListName((String) listItem.getAttributeSet().getAttribute(HTML.Attribute.START));
				}
				listItem.setListAttributes(listTag, listType, listSequence);
			}
		}
	}
	
	@Override
	public final Collection<Operation> mergeWith(EditorDocument document, Change change, boolean prohibited, Collection<Operation> operations) throws BadLocationException {
		if (change instanceof ListTypeOperation) {
			ListTypeOperation newAppliedChange = (ListTypeOperation) change;
			if (isCompatibleWith(newAppliedChange) && !isSelfContained(newAppliedChange) && !isNoOp(newAppliedChange)) {
				ListTypeOperation oldAppliedChange = this;
				// The new change covers the old one, so this operation takes over the new range
				// and stands alone as the result.
				if (newAppliedChange.getStartAffectedRange() <= oldAppliedChange.getStartAffectedRange()
					&& newAppliedChange.getEndAffectedRange() >= oldAppliedChange.getEndAffectedRange()) {
					// Change fully covers old change.
					oldAppliedChange.moveStart(newAppliedChange.getStartAffectedRange());
					oldAppliedChange.setLength(newAppliedChange.getEndAffectedRange() - newAppliedChange.getStartAffectedRange());
					
					// This has taken all of the others' effects.
					return Collections.singleton((Operation) this);
				}
				
				// The new change is trimmed against the old one. Example, head overlap: old 10..30
				// and new 5..20 give new a length of 10 - 5 = 5.
				Collection<Operation> results = oldAppliedChange.pairWith(newAppliedChange);
				if (oldAppliedChange.overlapsHead(newAppliedChange)) {
					newAppliedChange.setLength(oldAppliedChange.getStartAffectedRange() - newAppliedChange.getStartAffectedRange());
				}
				else if (oldAppliedChange.spansThis(newAppliedChange)) {
					// Shorten the new change from its head.
					newAppliedChange.setLength(newAppliedChange.getEndAffectedRange() - oldAppliedChange.getEndAffectedRange());
					newAppliedChange.moveStart(oldAppliedChange.getEndAffectedRange());
				}
				else if (newAppliedChange.getEndAffectedRange() == oldAppliedChange.getEndAffectedRange()) {
					// Shorten this change from the tail end.
					oldAppliedChange.setLength(newAppliedChange.getStartAffectedRange() - oldAppliedChange.getStartAffectedRange());
				}
				else {
					// When the starts differ, the uncovered front of the old range becomes a
					// separate sub-operation before the old range is moved past the new change's
					// end.
					if (newAppliedChange.getStartAffectedRange() != oldAppliedChange.getStartAffectedRange()) {
						// Include the first length overlapped by this change as a subchange.
						results.add(oldAppliedChange.createSubOperation(oldAppliedChange.getStartAffectedRange(), newAppliedChange.getStartAffectedRange()));
					}
					oldAppliedChange.moveStart(newAppliedChange.getEndAffectedRange());
				}
				
				return results;
			}
		}
		
		return super.mergeWith(document, change, prohibited, operations);
	}
	
	@Override
	protected final Collection<Operation> resolveOverlap(EditorDocument document, Change change, Collection<Operation> operations) throws BadLocationException {
		// No-op or self-contained changes fall through to the inherited handling.
		if (!isNoOp(change) && !isSelfContained(change)) {
			if (change instanceof ListOperation) {
				ListOperation otherChange = (ListOperation) change;
				Collection<Operation> results = pairWith(otherChange);
				// The other list change inherits this operation's recorded originals.
				otherChange.setOriginalListTag(getOriginalListTag());
				otherChange.setOriginalListType(getOriginalListType());
				otherChange.setListName(getListName());
				// When this range is subsumed or the other range is empty, this operation is
				// dropped from the results.
				if (isSubsumed(otherChange) || isEmptyRange(otherChange)) {
					results.remove(this);
				}
				else if (isAfterThis(otherChange)) {
					// No overlap.
					moveStartPast(otherChange);
				}
				else if (isBeforeThis(otherChange)) {
					// No overlap.
					setLengthTo(otherChange);
				}
				else if (overlapsTail(otherChange)) {
					// Split this operation.
					results.add(createSubOperation(otherChange.getEndAffectedRange(), getEndAffectedRange()));
					setLengthTo(otherChange);
				}
				else if (overlapsHead(otherChange)) {
					// Example: this covers 10..30 and the other 5..20. A head piece 5..10 is split
					// off, the other becomes length 10 starting at 10, and this start moves to the
					// other's end, 20.
					ListOperation headOperation = otherChange.createSubOperation(otherChange.getStartAffectedRange(), getStartAffectedRange());
					
					otherChange.setLength(otherChange.getEndAffectedRange() - getStartAffectedRange());
					otherChange.moveStart(getStartAffectedRange());
					moveStartPast(otherChange);
					results.add(headOperation);
				}
				else if (spansThis(otherChange)) {
					// Create the tail.
					ListOperation tailOperation = otherChange.createSubOperation(getEndAffectedRange(), otherChange.getEndAffectedRange());

					// Make the other change end where this ends.
					otherChange.setLength(getEndAffectedRange() - otherChange.getStartAffectedRange());
					setLengthTo(otherChange);
					results.add(tailOperation);
				}
				
				return results;
			}
		}
		
		return super.resolveOverlap(document, change, operations);
	}
	
	/**
	 * Length becomes the distance from this start to the other's start, so this ends where the
	 * other begins.
	 */
	private void setLengthTo(ListOperation otherChange) {
		setLength(otherChange.getStartAffectedRange() - getStartAffectedRange());
	}

	private void moveStartPast(ListOperation otherChange) {
		moveStart(otherChange.getEndAffectedRange());
	}
	
	@Override
	protected final ListOperation createSubOperation(int start, int end) {
		// The piece keeps the bias, target values, recorded START value and metadata of this
		// operation.
		ListTypeOperation result = new ListTypeOperation(start, end, getBias(), this.listTag, this.listStyleType, this.startValue);
		result.setListName(getListName());
		this.copyMetaTo(result);
		return result;
	}
	
	@Override
	final AttributesImpl getAttributes() {
		// The recorded original START value is added as originalStartValue when present.
		AttributesImpl attrs = super.getAttributes();
		if (getListName() != null) {
			SaxAttributeWriter.addStringAttribute(attrs, "originalStartValue", getListName());
		}
		return attrs;	
	}	
	
	@Override
	public final boolean isListItemSymbolPainted() {
		return true;
	}
	
	@Override
	public final String getDescription() {
		return ResourceStrings.getString(1521);
	}
	
	@Override
	public final String getElementName() {
		return "setListType";
	}
	
	@Override
	public final String toString() {
		StringBuffer debug = new StringBuffer("Set List Type ");
		debug.append('(');
		debug.append(getStartAffectedRange());
		debug.append(',');
		debug.append(getEndAffectedRange());
		debug.append(')');

		return debug.toString();
	}
}
