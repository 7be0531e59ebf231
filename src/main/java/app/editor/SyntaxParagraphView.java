/*
 * Paragraph view for one line of a SyntaxDocument. It lays out its text through SyntaxLayoutPool
 * and reads only justification from attributes: right when AlignUtils.isRtlComponent reports the
 * container as right-to-left, else left. Its minor-axis requirement allows zero width and prefers
 * the current width.
 */
package app.editor;

import java.awt.Container;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

public final class SyntaxParagraphView extends ParagraphView
{
	public static View create(final Element element)
	{
		return new SyntaxParagraphView(element);
	}

	private SyntaxParagraphView(final Element element)
	{
		super(element);
		// The pool is replaced right after the superclass constructor and given this view as
		// parent, so the logical views for the text come from SyntaxLayoutPool.
		layoutPool = new SyntaxLayoutPool(element);
		layoutPool.setParent(this);
	}

	protected final void setPropertiesFromAttributes()
	{
		final Container container = getContainer();
		setJustification(null != container && AlignUtils.isRtlComponent(container) ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT);
	}

	protected final SizeRequirements calculateMinorAxisRequirements(final int axis, final SizeRequirements requirements)
	{
		final SizeRequirements req = super.calculateMinorAxisRequirements(axis, requirements);
		// A minimum of 0 lets the enclosing layout shrink the line to any width.
		req.minimum = 0;
		final int width = getWidth();
		// A width of Short.MAX_VALUE is treated as unbounded, so 100 is preferred instead; otherwise the
		// current width is used.
		req.preferred = width == Short.MAX_VALUE ? 100 : width;
		return req;
	}
}
