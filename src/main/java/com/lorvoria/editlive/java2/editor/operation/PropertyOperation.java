/*
 * Base for operations that add or remove attributes over a range without changing document length.
 * The end of the range is the start plus accumulatedDelta. setLength sets that field directly, and
 * adjustForChange and shiftLength grow it by other changes' length deltas. resolveOverlap routes
 * to adjustForChange. describeAttributes renders attribute sets, nested ones included, for
 * toString.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.ResourceStrings;
import app.editor.StyleUtil;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;

/**
 * <p>Abstract operation for any operation that sets properties.</p>
 */
public abstract class PropertyOperation extends BaseOperation {
	/**
	 * Serves as the range length: getEndAffectedRange adds it to the start.
	 */
	protected int accumulatedDelta;
	protected Collection<?> removedProperties;
	protected MutableAttributeSet addedProperties;
	
	public PropertyOperation(AttributeSet addedProperties, Collection<?> removedProperties) {
		// Added properties are copied through StyleUtil; removed properties are stored as given.
		this.addedProperties = StyleUtil.copyAttributes(addedProperties);
		this.removedProperties = removedProperties;
	}
	
	@Override
	protected final Collection<Operation> resolveOverlap(EditorDocument document, Change change, Collection<Operation> operations) throws BadLocationException {
		return adjustForChange(document, change, operations);
	}
	
	@Override
	protected Collection<Operation> adjustForChange(EditorDocument document, Change change, Collection<Operation> operations) throws BadLocationException {
		// Only changes starting before this end stretch the range. Example: end 20 and a
		// 3-character insert at 15 give end 23, while a change at 25 leaves it alone.
		if (change.getStartAffectedRange() < getEndAffectedRange()) {
			accumulatedDelta+= change.getLengthDelta();
		}
		return pairWith(change);
	}

	@Override
	protected final Collection<Operation> shiftLength(EditorDocument document, Change change, Collection<Operation> operations) throws BadLocationException {
		// Unlike adjustForChange, applies the delta whatever the change's position.
		accumulatedDelta+= change.getLengthDelta();
		return pairWith(change);
	}

	@Override
	public String getDescription() {
		return ResourceStrings.getString(1501);
	}
	
	@Override
	public boolean isDottedUnderlinePainted() {
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer debug = new StringBuffer("Set properties ");
		debug.append('[');
		debug.append(getStartAffectedRange());
		debug.append(',');
		debug.append(getEndAffectedRange());
		debug.append(']');

		debug.append(" add: ");
		debug.append(describeAttributes(addedProperties));
		debug.append(" remove: ");
		debug.append(removedProperties);

		return debug.toString();
	}

	/**
	 * null gives "{}". If any value is itself an AttributeSet, the recursive form is used;
	 * otherwise the set's own toString.
	 */
	static String describeAttributes(AttributeSet attributeSet) {
		if (attributeSet == null) {
			return "{}";
		}
		else {
			boolean nestedFound = false;
			Enumeration names = attributeSet.getAttributeNames();
			while (names.hasMoreElements()) {
				if (attributeSet.getAttribute(names.nextElement()) instanceof AttributeSet) {
					nestedFound = true;
					break;
				}
			}
			if (nestedFound) {
				return describeNested(attributeSet);
			}
			return attributeSet.toString();
		}
	}

	private static String describeNested(AttributeSet attributeSet) {
		StringBuilder builder = new StringBuilder();
		Enumeration names = attributeSet.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			Object value = attributeSet.getAttribute(name);
			if (value instanceof AttributeSet) {
				// Nested sets are printed in brackets, recursively, as name=[...].
				builder.append(name + "=[" + describeNested((AttributeSet) value) + "] ");
			}
			else {
				builder.append(name + "=" + value + ' ');
			}
		}
		return builder.toString();
	}
	
	@Override
	public int getLengthDelta() {
		// Setting properties never changes document length.
		return 0;
	}
	
	@Override
	public int getEndAffectedRange() {
		return getStartAffectedRange() + accumulatedDelta;
	}
	
	@Override
	protected final void setLength(int accumulatedDelta) {
		this.accumulatedDelta = accumulatedDelta;
	}

	public final int getAccumulatedDelta() {
		return accumulatedDelta;
	}
}
