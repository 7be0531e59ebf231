package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class SpanAttributeHolder {

	/**
	 * Get the attributes of the span as a nested attribute set
	 *
	 * @param attrSet An attribute set, which is assumed to contain
	 * a nested attribute set whose attribute key is the span element.
	 * @param span Tag for span member of javax.swing.text.html.HTML.Tag
	 * @return Attribute set of the span
	 */
	public static MutableAttributeSet getNestedAttributeSet(AttributeSet attrSet, Object span) {
		// Only presence is checked; a defined value that is not a MutableAttributeSet fails at the
		// cast with a ClassCastException.
		if (attrSet.isDefined(span))
			return (MutableAttributeSet) attrSet.getAttribute(span);
		else
			throw new IllegalStateException("Value for key " + span + " in attribute set is NOT an  attribute set.");
	}
	
}
