/*
 * Lays out one table row horizontally from the column offsets and widths held by the nearest
 * TableView ancestor, so each cell is placed by its column index and colspan, not by its own
 * preferred width. The row reports the table's width requirements. Its height is the largest
 * height among cells that do not span rows, or a fixed CSS height; a cell that spans rows gets the
 * extent of the rows it covers. The row records occupied columns in a bit set and builds child
 * views from cells found at any depth of nested elements. Once flagged for relayout, it clips its
 * background to the columns its own cells cover. Layout and preferred width need a TableView
 * ancestor.
 */
package app.editor;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

import com.lorvoria.editlive.common.ElementUtils;

/**
 * Row view whose cell positions and widths come from the enclosing TableView's column arrays
 * rather than from its own children.
 */
public final class RowView extends BlockView implements Alignable
{
	private final BackgroundPainter backgroundPainter;

	/**
	 * Set through markOccupied; clearOccupied swaps in a new empty set. paint treats its length
	 * (highest set bit plus one) as the column limit.
	 */
	private BitSet occupiedColumns = new BitSet();

	/**
	 * layoutMinorAxis passes this as the first index to TableView.getRowExtent, and
	 * preferenceChanged uses it to pick the table child before this row.
	 */
	private int startColumn;
	private int columnCount;

	/**
	 * Set by requestRelayout and never cleared in this class. While true, paint clips the
	 * background and a height change notifies a preceding row.
	 */
	private boolean pendingRelayout;

	public RowView(Element elem)
	{
		super(elem, View.X_AXIS);

		this.backgroundPainter = new BackgroundPainter(this);
	}

	/**
	 * Refreshes the border model of every CellView under this row, including cells inside non-cell
	 * wrappers, then reports one change on both axes. Recursion stops at each CellView, so content
	 * inside a cell is not searched.
	 */
	public void refreshCells()
	{
		refreshCellsIn(this);

		super.preferenceChanged(null, true, true);
	}

	private static void refreshCellsIn(View container)
	{
		for (int i = 0; i < container.getViewCount(); i++)
		{
			final View child = container.getView(i);
			if (child instanceof CellView)
			{
				((CellView) child).refreshBoxModel();
			}
			else
			{
				refreshCellsIn(child);
			}
		}
	}

	public void setStartColumn(int startColumn)
	{
		this.startColumn = startColumn;
	}

	public void setColumnCount(int columnCount)
	{
		this.columnCount = columnCount;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public boolean isOccupied(int column)
	{
		return occupiedColumns.get(column);
	}

	public void markOccupied(int column)
	{
		occupiedColumns.set(column);
	}

	public void clearOccupied()
	{
		occupiedColumns = new BitSet();
	}

	/**
	 * The table redoes its column layout after the children change, but only when the direct
	 * parent is a TableView.
	 */
	public void replace(int position, int length, View[] views)
	{
		super.replace(position, length, views);

		if (getParent() instanceof TableView)
		{
			final TableView row = getRow();
			row.markLayoutInvalid();
		}
	}

	/**
	 * The superclass is not called: CellView children get their offset and width from computeSpan.
	 * Other children are set only when their element has a custom tag id, and then only their
	 * width, which is the total of the cells nested inside them.
	 */
	protected void layoutMajorAxis(int targetSpan, int axis,
		int[] offsets, int[] spans)
	{
		final int count     = getViewCount();
		final TableView row = getRow();
		final int[] widths  = row.columnWidths;
		final int[] offsetX = row.columnOffsets;
		boolean rtl = AlignUtils.isRtlElement(row.getElement());

		for (int i = 0; i < count; i++)
		{
			final View view = getView(i);
			if (view instanceof CellView)
			{
				final CellView cellView = (CellView) view;
				final Span span = computeSpan(widths, offsetX, rtl, cellView);
				offsets[i] = span.offset;
				spans[i] = span.span;
			}
			else
			{
				// add spans for nested cells
				if(ElementUtils.hasCustomTagId(view.getElement()))
				{
					spans[i] = sumSpans(view, widths, offsetX, rtl);
				}
			}
		}
	}

	static final class Span
	{
		public final int offset;
		public final int span;

		public Span(int offset, int span)
		{
			this.offset = offset;
			this.span = span;
		}
	}

	/**
	 * Example: column 1, colspan 2, widths [50,60,70], offsets [0,50,110]. End is 2, so the cell
	 * spans; left to right, offset is 50 and span is 110+70-50 = 130. Right to left with offsets
	 * [130,70,0], offset is offsetX[2] = 0 and span is 70+60-0 = 130. A colspan that runs past the
	 * last column falls back to the width of the starting column alone. The column must be a valid
	 * index into both arrays.
	 */
	private static Span computeSpan(int[] widths, int[] offsetX, boolean rtl, CellView cellView)
	{
		final int column  = cellView.getColumn();
		final int colspan = TableView.getColumnSpan(cellView);
		final int length  = widths.length;
		int end = column + colspan - 1;
		final boolean spanning = colspan > 1 && end < length;
		final int offset = spanning && rtl ? offsetX[end] : offsetX[column];

		final int span;
		if (spanning)
		{
			final int startOffest = (rtl ? end : column);
			final int endOffset = (rtl ? column : end);
			span = offsetX[endOffset] + widths[endOffset] - offsetX[startOffest];
		}
		else
		{
			span = widths[column];
		}
		return new Span(offset, span);
	}

	/**
	 * Adds widths only. Recursion into non-cell children happens only when rowView's own element
	 * name is an ExtraHtmlTag.
	 */
	private static int sumSpans(View rowView, int[] widths, int[] offsetX, boolean rtl)
	{
		int sum = 0;
		for(int i = 0; i < rowView.getViewCount(); i++)
		{
			final View view = rowView.getView(i);
			if (view instanceof CellView)
			{
				sum += computeSpan(widths, offsetX, rtl, (CellView)view).span;
			}
			else
			{
				if(rowView.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ExtraHtmlTag)
				{
					// add spans for nested cells
					sum += sumSpans(view, widths, offsetX, rtl);
				}
			}
		}

		return sum;
	}

	private TableView getRow()
	{
		View row = getParent();
		while (row != null && !( row instanceof TableView ))
		{
			row = row.getParent();
		}

		return (TableView) row;
	}

	/**
	 * A cell spanning more than one row gets the table's row extent from startColumn to
	 * startColumn + rowSpan - 1. The end is capped at getRowCount() - 1 so it never passes the
	 * last row.
	 */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		super.layoutMinorAxis(targetSpan, axis, offsets, spans);

		int count = getViewCount();
		TableView row = getRow();

		for (int i = 0; i < count; i++)
		{
			int rowSpan = TableView.getRowSpan(getView(i));
			if (rowSpan > 1)
			{
				int extraSpace = row.getRowExtent(startColumn,
									Math.min(startColumn + rowSpan - 1, row.getRowCount() - 1));

				spans[i] = extraSpace;
			}
		}
	}

	/**
	 * The table's minimum width is used only when the direct parent is a TableView, while the
	 * preferred width always comes from the table.
	 */
	public float getMinimumSpan(int axis)
	{
		if (axis == View.X_AXIS && getParent() instanceof TableView)
		{
			TableView row = getRow();
			return row.getWidthRequirements().minimum;
		}
		else
		{
			return super.getMinimumSpan(axis);
		}
	}

	public float getMaximumSpan(int axis)
	{
		if (axis == View.X_AXIS)
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return super.getMaximumSpan(axis);
		}
	}

	public float getPreferredSpan(int axis)
	{
		if (axis == View.X_AXIS)
		{
			TableView row = getRow();

			// Every row reports the table's preferred width; an TableView ancestor is required
			// here.
			return row.getWidthRequirements().preferred;
		}
		else
		{
			return super.getPreferredSpan(axis);
		}
	}

	/**
	 * A fixed CSS height sets all three values, and children can only raise them. Example: height
	 * 30 with a child preferring 45 gives 45. Cells spanning rows are left out of minimum and
	 * preferred but still count toward the maximum.
	 */
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
	{
		SizeRequirements stretchySpans = new SizeRequirements();
		CssLengthValue hr = CssLengthValue.parse(
			getAttributes().getAttribute(CSS.Attribute.HEIGHT));

		if (hr != null && !hr.isPercent())
		{ // row has a STRICT height
			int i = (int) hr.getValue();
			stretchySpans.maximum = i;
			stretchySpans.preferred = i;
			stretchySpans.minimum = i;
		}

		int count = getViewCount();

		for (int i = 0; i < count; i++)
		{
			View view = getView(i);
			if (TableView.getRowSpan(view) < 2)
			{ // only look at cells that don't span rows
				stretchySpans.minimum =
					Math.max(stretchySpans.minimum,
						 (int) view.getMinimumSpan(axis));
				stretchySpans.preferred =
					Math.max(stretchySpans.preferred,
						 (int) view.getPreferredSpan(axis));
			}
			stretchySpans.maximum =
				Math.max(stretchySpans.maximum,
					 (int) view.getMaximumSpan(axis));
		}

		return stretchySpans;
	}

	/**
	 * Only when relayout is pending and the height changed: the table child at index startColumn -
	 * 1 gets a height-only notice if it is a RowView, and a null child ends the search.
	 */
	public void preferenceChanged(View child, boolean width, boolean height)
	{
		// Let the preceding row know that its height may have to change.
		super.preferenceChanged(child, width, height);
		if(pendingRelayout && height)
		{
			TableView row = getRow();
			for (int i = startColumn - 1; i >= 0; i--)
			{
				View pred = row.getView(startColumn - 1);
				if (pred == null)
				{
					return;
				}
				if (pred instanceof RowView)
				{
					pred.preferenceChanged(null, false, true);
					return;
				}
			}
		}
	}

	public int getResizeWeight(int axis)
	{
		return 1;
	}

	/**
	 * With relayout pending, the background is clipped to the union of the columns covered by this
	 * row's CellViews, scanning up to occupiedColumns.length(). Example: cells cover columns 0-1
	 * and 3 with length 4, giving rectangles for 0..1 and 3..3. The old clip is restored before
	 * the children paint.
	 */
	public void paint(Graphics g, final Shape allocation)
	{
		final Shape oldClip = g.getClip();

		if (pendingRelayout)
		{
			final Area clip = new Area();
			final int count = getViewCount();

			final BitSet children = new BitSet();

			for (int i = 0; i < count; i++)
			{
				final View view = getView(i);
				if (view instanceof CellView)
				{
					final CellView cellView = (CellView) view;

					for (int col = cellView.getColumn(); col < (cellView.getColumn() + TableView.getColumnSpan(cellView)); col++)
					{
						children.set(col);
					}
				}
			}

			final Rectangle clipBounds = ViewUtils.toRectangle(allocation);
			int start = -1;
			int end = -1;
			for (int i = 0; i < this.occupiedColumns.length(); i++)
			{
				if (children.get(i) && start == -1)
				{
					start = i;
				}
				else if (!children.get(i) && start >= 0)
				{
					end = i - 1;
					addCellRange(clip, clipBounds, start, end);
					start = -1;
				}
			}

			if (start >= 0)
			{
				addCellRange(clip, clipBounds, start, occupiedColumns.length() - 1);
			}

			g.setClip(clip);
		}

		this.backgroundPainter.paint(g, allocation);

		g.setClip(oldClip);
		super.paint(g, allocation);
	}

	/**
	 * One rectangle from the left edge of the start column to the right edge of the end column, as
	 * tall as the row's allocation.
	 */
	private void addCellRange(Area clip, Rectangle outer, int start, int end)
	{
		final TableView row = getRow();

		final int[] offsets = row.columnOffsets;
		final int[] spans   = row.columnWidths;

		final int cellLoc = outer.x + offsets[start];
		final int rightLoc = outer.x + offsets[end] + spans[end];
		clip.add(new Area(new Rectangle(cellLoc, outer.y, rightLoc - cellLoc, outer.height)));
	}
	
	/**
	 * Fetches the child view at the given location.
	 * @param x x-coord
	 * @param y y-coord
	 * @param alloc The allocation to the row.  This is needed to 
	 *  calculate, and then allocate, the child's allocation.
	 * @return the view, null if not found
	 */
	public View viewAt(int x, int y, Rectangle alloc)
	{
		int n = getViewCount();
		for (int i = 0; i < n; i++)
		{
			Shape ca = getChildAllocation(i, alloc);
			if (ca.contains(x, y))
			{
				// childAllocation narrows alloc in place to the child's area, which is the
				// allocation step the javadoc refers to; alloc is unchanged when null is returned.
				childAllocation(i, alloc);
				return getView(i);
			}
		}
		return null;
	}

	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape alloc, int direction, Position.Bias[] biasRet) throws BadLocationException
	{
		return ViewNavigator.nextVisualPosition(this, pos, b, alloc, direction, biasRet);
	}

	/**
	 * Direct cell children become views in order until the first non-cell child. After that, every
	 * cell found at any depth, including later direct cells, is collected and appended after the
	 * leading entries. A non-cell child that holds no cells gets a NullHtmlView. Example: [td A,
	 * div holding td B, td C, p] gives [A, NullHtmlView(p), B, C].
	 */
	protected void loadChildren(ViewFactory f)
	{
		if ( f != null )
		{
			Element elem = getElement();
			int n = elem.getElementCount();
			if ( n > 0 )
			{
				View[] added = new View[ n ];
				int count = 0;
				List<View> previouslyAddedChildren = new ArrayList<View>();
				
				for ( int i = 0; i < elem.getElementCount(); i++ )
				{
					
					Element cellCandidate = elem.getElement( i );
					if(previouslyAddedChildren.isEmpty() && ElementUtils.isCellElement(cellCandidate))
					{
						added[ count++ ] = f.create( cellCandidate );
					}
					else
					if ( !collectCells( f, cellCandidate, previouslyAddedChildren ) )
					{
						added[ count++ ] = new NullHtmlView( cellCandidate );
					}
				}
				
				// The array is copied to its exact size whenever cells were collected or fewer
				// entries than children were made; otherwise added is used as it is.
				if(!previouslyAddedChildren.isEmpty() || count < n)
				{
					final View[] adjustedViews = new View[previouslyAddedChildren.size() + count];
					System.arraycopy( added, 0, adjustedViews, 0, count );
					for ( View v : previouslyAddedChildren )
					{
						adjustedViews[count++] = v;
					}
					replace(0, 0, adjustedViews);
				}
				else
				{
					replace( 0, 0, added );
				}
			}
		}
	}
	
	/**
	 * Depth-first search; a cell's own descendants are not searched. Returns true if at least one
	 * cell was added.
	 */
	private static boolean collectCells(ViewFactory f, Element cellCandidate, List<View> accumulator)
	{
		if ( ElementUtils.isCellElement( cellCandidate ) )
		{
			accumulator.add( f.create( cellCandidate ) );
			return true;
		}
		boolean result = false;
		for(int i = 0; i < cellCandidate.getElementCount(); i++)
		{
			boolean subresult = collectCells( f, cellCandidate.getElement(i), accumulator );
			result = result || subresult;
		}
		return result;
	}


	/**
	 * Tag this row as requiring relayout but do no actual relayout work.
	 * @see #pendingRelayout
	 */
	public void requestRelayout()
	{
		pendingRelayout = true;
	}

	protected void setPropertiesFromAttributes()
	{
		super.setPropertiesFromAttributes();
		// The painter reads its colours again after the superclass has reloaded the attributes.
		backgroundPainter.updateFromAttributes();
	}

	/**
	 * {@inheritDoc} We check for a custom bound if it return null the default value is
	 * returned.
	 */
	public Shape modelToView(int offset, Shape alloc, Position.Bias b)
		throws BadLocationException
	{
		// The container's caret must be a EditorCaret, or this cast fails.
		Shape customBounds = ViewUtils.caretShape((EditorCaret) ((JTextComponent) getContainer())
										 .getCaret(), offset, alloc, b,
								   getElement(), getEndOffset());
		if (customBounds == null)
		{
			return super.modelToView(offset, alloc, b);
		}
		else
		{
			return customBounds;
		}
	}

	/**
	 * Makes the inside allocation of the row publicly available.
	 *
	 * @param inAlloc The allocation of the view.
	 * @return the resulting allocation.
	 */
	public Rectangle getInsideAllocation(Shape inAlloc)
	{
		return super.getInsideAllocation(inAlloc);
	}
}
