/*
 * Lays out and paints one table cell: it reads a vertical alignment and a CSS width from its
 * element, moves its children down inside the major-axis span to apply that alignment, and widens
 * its minor-axis requirements for fixed widths and nowrap. Attribute changes tell the nearest
 * TableView ancestor to redo layout through markLayoutInvalid, and painting passes the cell's
 * bounds to that table's resize helper. When the caret moves north or south out of the cell, an
 * ElementTable grid built from the enclosing table element redirects it into the cell in the same
 * grid column of the row above or below.
 */
package app.editor;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.EditorController;

public class CellView extends FloatingFlowView
{
	/**
	 * Overwritten for each child during paint, so the loop creates no new rectangle per child.
	 */
	private final Rectangle childBounds = new Rectangle();

	private VerticalAlignment verticalAlign;

	/**
	 * Stays -1 until setColumn is called; RowView uses it to index the table's column offset and
	 * width arrays.
	 */
	private int column;

	private Element element;

	private BackgroundPainter cellBackgroundPainter;
	private CssLengthValue widthSpec;

	public CellView(EditorController editorController, Element elem, LoadTracker documentLoadTracker)
	{
		super(elem, documentLoadTracker);
		this.column = -1;
		this.verticalAlign = VerticalAlignment.MIDDLE;
		this.element = elem;

		this.cellBackgroundPainter = new BackgroundPainter(this);
		// boxModel is inherited; replacing it makes this cell's borders follow the table border
		// rules driven by the editor controller.
		this.boxModel = new TableBorderHelper(editorController, element, this);
	}

	/**
	 * Alignment is chosen in this order: CSS vertical-align on the cell, then the cell's valign,
	 * then valign on the parent element, then MIDDLE. Any value present on the cell wins, because
	 * convertEnum never returns null for it. Example: valign="baseline" on the cell gives MIDDLE
	 * even when the row has valign="bottom".
	 */
	public void setPropertiesFromAttributes()
	{
		super.setPropertiesFromAttributes();
		AttributeSet attr = getAttributes();
		VerticalAlignment va = null;
		Element elem = getElement();
		Object vAlign = attr.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
		if (vAlign == null)
		{
			vAlign = attr.getAttribute(HTML.Attribute.VALIGN);
		}
		if (vAlign != null)
		{
			String s = String.valueOf(vAlign);
			// convert the string
			va = convertEnum(s, va);
		}
		if (va == null)
		{
			Element parentElem = elem.getParentElement();
			Object alignment = parentElem.getAttributes()
										 .getAttribute(HTML.Attribute.VALIGN);
			if (alignment != null)
			{
				String s = String.valueOf(alignment);
				// convert the string
				va = convertEnum(s, va);
			}
		}
		if (va == null)
		{
			va = VerticalAlignment.MIDDLE;
		}
		verticalAlign = va;

		// A null result means no width; calculateMinorAxisRequirements then skips the width rule.
		widthSpec = CssLengthValue.parse(attr.getAttribute(CSS.Attribute.WIDTH));

		cellBackgroundPainter.updateFromAttributes();

		// A new alignment or width can change column sizes, so the table is told to redo layout;
		// with no TableView ancestor nobody is told.
		TableView row = getRow();
		if (row != null)
		{
			row.markLayoutInvalid();
		}
	}

	/**
	 * "top" and "bottom" match exactly and case-sensitively; null, "middle" and any other text
	 * give MIDDLE. The va passed in has no effect on the result.
	 */
	private VerticalAlignment convertEnum(String s, VerticalAlignment va)
	{
		if (s == null || "middle".equals(s))
		{
			va = VerticalAlignment.MIDDLE;
		}
		else
		{
			if ("bottom".equals(s))
			{
				va = VerticalAlignment.BOTTOM;
			}
			else if ("top".equals(s))
			{
				va = VerticalAlignment.TOP;
			}
			else
			{
				va = VerticalAlignment.MIDDLE;
			}
		}
		return va;
	}

	/**
	 * Reloads the border attributes, then reports changes on both axes so the parent asks for
	 * requirements again; RowView.refreshCells calls this for every cell.
	 */
	public final void refreshBoxModel()
	{
		boxModel.loadBorderAttributes();
		preferenceChanged(null, true, true);
	}

	public final void setColumn(int column)
	{
		this.column = column;
	}

	public final int getColumn()
	{
		return column;
	}

	/**
	 * Once the superclass has stacked the children, all of them are moved by the same amount.
	 * Example: targetSpan 100, content ending at 60, so 40 spare: MIDDLE adds 20, BOTTOM adds 40,
	 * TOP adds 0. Content that fills or overflows the span is not moved.
	 */
	protected void layoutMajorAxis(int targetSpan, int axis,
		int[] offsets, int[] spans)
	{
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
		// Uses targetSpan, the allocated span inside the insets, as the room available.
		int myTotalSpan = targetSpan;

		//fix children's alignment within a cell according to vertical alignment
		int totalChildSpan = 0;
		int childCount = offsets.length;
		for (int i = 0; i < childCount; i++)
		{
			// The content's bottom edge is the largest offset plus span, not the sum of the spans.
			totalChildSpan = Math.max(totalChildSpan, offsets[i] + spans[i]);
		}

		int offset = 0;
		if (totalChildSpan < myTotalSpan)
		{
			int extraSpace = myTotalSpan - totalChildSpan;
			if (verticalAlign == VerticalAlignment.MIDDLE)
			{
				offset = extraSpace / 2;
			}
			else if (verticalAlign == VerticalAlignment.BOTTOM)
			{
				offset = extraSpace;
			}
		}

		if (offset != 0)
		{
			for (int i = 0; i < childCount; i++)
			{
				offsets[i] += offset;
			}
		}
	}

	/**
	 * The float-aware requirements are returned with an unlimited maximum. The superclass result
	 * is used only to see whether floats make the cell taller. If they do, earlier CellView
	 * siblings that are top-aligned read their attributes again, which also marks the table layout
	 * invalid.
	 */
	protected SizeRequirements calculateMajorAxisRequirements(
		int axis, SizeRequirements r)
	{
		SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);
		SizeRequirements spans = calculateRequirementsWithFloats(axis, r, ViewUtils.getFloatContext(this));
		spans.maximum = Integer.MAX_VALUE;

		if (spans.preferred > req.preferred)
		{
			View parent = getParent();
			int spansToAdjust = ViewUtils.indexInParent(this);

			for (int i = 0; i < spansToAdjust; i++)
			{
				View cell = parent.getView(i);

				if (cell instanceof CellView)
				{
					CellView spanningCell = (CellView) cell;

					if (spanningCell.verticalAlign == VerticalAlignment.TOP)
					{
						spanningCell.setPropertiesFromAttributes();
					}
				}
			}
		}

		return spans;
	}

	protected SizeRequirements calculateMinorAxisRequirements(
		int axis, SizeRequirements r)
	{
		SizeRequirements req = super.calculateMinorAxisRequirements(axis, r);
		// Two extra pixels of preferred width. A fixed CSS width then replaces the preferred width
		// but never goes below the minimum: minimum 80 with width 50 gives 80, width 120 gives
		// 120. Percent widths are ignored here.
		req.preferred += 2;

		if (widthSpec != null && !widthSpec.isPercent())
		{
			req.preferred = (int) Math.max(req.minimum, widthSpec.getValue());
		}
		// nowrap sets the minimum to the preferred width, so the column cannot shrink below it;
		// the cast requires the attribute to be a String when it is present.
		if ("nowrap".equalsIgnoreCase((String) getElement().getAttributes().getAttribute(HTML.Attribute.NOWRAP)))
		{
			req.minimum = req.preferred;
		}
		req.maximum = Integer.MAX_VALUE;

		return req;
	}

	/**
	 * Paint order is: report bounds to the resize helper, background, children, box-model borders
	 * on top, a thick outline if the caret has selected the cell, then annotations.
	 */
	public void paint(Graphics graphics, Shape bounds)
	{
		Rectangle paintBounds = ViewUtils.toRectangle(bounds);

		TableView row = getRow();

		if (row != null)
		{
			TableResizeHandler helper = row.getCaptionHelper();
			if (helper != null)
			{
				helper.setViewBounds(this, paintBounds);
			}
		}

		int nChildren = getViewCount();
		int x = paintBounds.x + getLeftInset();
		int y = paintBounds.y + getTopInset();
		Rectangle alloc = graphics.getClipBounds();

		// Paint the cell background.
		cellBackgroundPainter.paint(graphics, bounds);

		for (int i = 0; i < nChildren; i++)
		{
			View v = getView(i);
			childBounds.x = x + getOffset(View.X_AXIS, i);
			childBounds.y = y + getOffset(View.Y_AXIS, i);
			childBounds.width = getSpan(View.X_AXIS, i);
			childBounds.height = getSpan(View.Y_AXIS, i);

			// Only paint those children which intersect the clip
			// bounds of the graphics context.
			if (childBounds.intersects(alloc) || (v instanceof OverlayView))
			{
				paintChild(graphics, childBounds, i);
			}
		}

		/* Paint the box model information over the top of the cell. */
		boxModel.paint(graphics, bounds);

		/* Paint the caret as being thicker so we can see it. */
		if ((((JTextComponent) getContainer()).getCaret() instanceof EditorCaret) &&
			((EditorCaret) ((JTextComponent) getContainer()).getCaret()).isSelected(this.element))
		{
			Graphics2D g2d = (Graphics2D) graphics;
			Stroke oldstroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(3));
			g2d.setColor(((JTextComponent) getContainer()).getCaretColor());
			g2d.draw(bounds);
			g2d.setStroke(oldstroke);
		}

		paintAnnotations(graphics, bounds);
	}

	/**
	 * Returns the nearest TableView ancestor, or null when there is none.
	 */
	private TableView getRow()
	{
		View row = getParent();
		while (row != null && !( row instanceof TableView ))
		{
			row = row.getParent();
		}

		return (TableView) row;
	}

	public int getResizeWeight(int axis)
	{
		return 1;
	}

	/**
	 * ViewNavigator is tried first, and its result is kept unless moving north lands before this
	 * cell's start or moving south returns -1. Then the grid is used: a cell at range (x=2, y=3)
	 * moving north looks up row 2, column 2. If the row view before (or, going south, after) the
	 * parent row exists, the matching cell view is entered from position -1. If not, the caret
	 * goes to the target cell's last offset going north or its first offset going south.
	 */
	public int getNextVisualPositionFrom(int pos, Position.Bias b,
		Shape alloc, int direction, Position.Bias[] biasRet)
		throws BadLocationException
	{
		int offspec = ViewNavigator.nextVisualPosition(this, pos, b, alloc, direction,
							      biasRet);

		if (!((direction == SwingConstants.NORTH && offspec < getStartOffset()) ||
			(direction == SwingConstants.SOUTH && offspec == -1)))
		{
			return offspec;
		}
		else
		{
			Element table;

			// First find the table that this element is in.
			for (table = getElement();
			     table != null &&
			     table.getAttributes().getAttribute(
				     AttributeSet.NameAttribute) !=
			     HTML.Tag.TABLE;
			     table = table.getParentElement())
			{
			}

			if (table != null)
			{
				int retVal;
				ElementTable em = new ElementTable(table);
				Rectangle range = em.find(getElement());
				int row = range.y +
					(direction == SwingConstants.NORTH ?
					 -1: 1);
				Element cellElement =
				em.getElement(row, range.x);

				// If no cell exists above or below in the grid, for example on the first or last
				// row, navigation keeps offspec.
				if (cellElement == null)
				{
					retVal = offspec;
				}
				else if (direction == SwingConstants.NORTH)
				{
					View parent = getParent();
					View grandParent = parent.getParent();
					int cell = ViewUtils.indexOfChild(grandParent, parent);
					if (cell > 0)
					{
						View v = findCellView(grandParent.getView(cell -1), cellElement);
						retVal = v != null ?
							 ViewNavigator.nextVisualPosition(v, 
								 -1,
								 b, alloc, direction, biasRet) : 
								 cellElement.getEndOffset() - 1;
					}
					else
					{
						retVal = cellElement.getEndOffset() - 1;
					}
				}
				else
				{
					View parent = getParent();
					View grandParent = parent.getParent();
					int cell = ViewUtils.indexOfChild(grandParent, parent);
					if (cell + 1 < grandParent.getViewCount())
					{
						View v = findCellView(grandParent.getView(cell + 1), cellElement);
						retVal = v != null ? ViewNavigator.nextVisualPosition(v, 
							-1, b, alloc, direction, biasRet) : cellElement.getStartOffset();
					}
					else
					{
						retVal = cellElement.getStartOffset();
					}
				}
				return retVal;
			}
		}

		return offspec;
	}

	/**
	 * Searches only the row view's direct children by element equality; nested views are not
	 * searched, and null means no match.
	 */
	private static View findCellView(View row, Element elem)
	{
		for (int counter = 0; counter < row.getViewCount(); counter++)
		{
			View cell = row.getView(counter);
			if (cell.getElement().equals(elem))
			{
				return cell;
			}
		}
		return null;
	}
}
