package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Splits the table cell at the caret into several cells, either side by side or stacked in new
 * rows, and adjusts the colspan or rowspan of the cells around it.
 */
public final class TableCellSplitter
	{
	/** Commons Logger. */
	private static final Log log = LogFactory.getLog(TableCellSplitter.class);
	/**
	 * Outputs of locateColumn. They are read right after each call and overwritten by the next
	 * one.
	 */
	private int columnPos;
	private Element cursorCell;


	/**
	 * Sets the colspan of the other cells in the column of the given cell.
	 *
	 * @param dm    the DocumentModifier - only used to set column attributes
	 * @param elem  the cell whose column is expanded
	 * @param extra the number of columns to add to the total
	 */
	private static void expandColumn(final DocumentModifier dm, final Element elem, final int extra)
		{
		final ElementTable et = new ElementTable(ElementUtils.findTable(elem));
		try
			{
			// Cache some data we need
			final Element cellElem = elem;
			int row = 0;
			final Element tableElem = ElementUtils.findTable(cellElem);
			final Element rowElem = ElementUtils.findTableRow(cellElem);

			// Get its row position, not counting children that aren't rows.
			for (int i = 0, trCount = 0; ; ++i)
				{
				if (i >= tableElem.getElementCount())
					{
					throw new IllegalArgumentException("given td is not a child of the table");
					}
				final Element par = tableElem.getElement(i);

				// trCount counts the children that are not rows, so i - trCount is the index among
				// row children only.
				if (ElementUtils.getTag(par) != HTML.Tag.TR)
					{
					++trCount;
					}

				if (par == rowElem)
					{
					row = i - trCount;
					break;
					}
				}

			// Get its column position.
			int column = 0;
			for (column = 0; et.get(row, column) != cellElem; ++column)
				{
				// empty
				}

			final int MAX_COL = column;
			final Set<Element> pars = new HashSet<Element>();
			for (int r = 0; r < tableElem.getElementCount(); ++r)
				{
				final Element par = et.get(r, MAX_COL);
				// A cell that covers several rows appears once per row in the grid, and the set
				// makes sure it is widened only once. The split cell keeps its own colspan.
				if (par == null || par == elem)
					{
					continue;
					}
				else if (pars.contains(par))
					{
					continue; // already added this element
					}
				else
					{
					final int colExtra = TableCellSpans.getSpanAttribute(par, HTML.Attribute.COLSPAN);
					// A one-column cell now spans all of the extra columns, and a wider cell gains
					// extra - 1. Example: extra 3 turns colspan 1 into 3 and colspan 2 into 4.
					TableCellSplitter.setColspan(dm, par, (colExtra > 1) ? (colExtra + extra - 1) : extra);
					pars.add(par);
					}
				}
			}
		catch (IllegalArgumentException iae)
			{
			// We don't expand column if this is thrown
			TableCellSplitter.log.debug("Unable to determine column to expand", iae);
			}
		}


	private static void setColspan(final DocumentModifier dm, final Element target, final int val)
		{
		TableCellSpans.setSpanAttribute(dm, target, HTML.Attribute.COLSPAN, val);
		}


	private static StringBuffer buildCellMarkup(final int splits, final String spanAttr, final Element cellElem)
		{
		final StringBuffer tds = new StringBuffer();
		final String elemType = cellElem.getName();
		for (int i = 1; i < splits; ++i)
			{
			tds.append('<').append(elemType).append(' ');
			tds.append(spanAttr);
			tds.append("></").append(elemType).append('>');
			}
		return tds;
		}


	private static int appendWidthCells(final EditorDocument doc, final DocumentModifier dm, final int splits, final Element cellElem, final String spanAttr, final int width, final int newwidth, final String unit) throws BadLocationException, IOException
		{
		// The remainder of width / splits is at most splits - 1, so the new cells can take it one
		// unit each. Example: width 100 and splits 3 give newwidth 33 and diff 1, so one new cell
		// gets 34, the other 33 and the original 33, for a total of 100.
		int diff = (width % splits);
		for (int i = 1; i < splits; ++i)
			{
			String markup;
			if (diff > 0)
				{
				markup = new StringBuilder("<").append(cellElem.getName()).append(' ').append(spanAttr).append(" width='").append(newwidth + 1).append(unit).append("'></").append(cellElem.getName()).append('>').toString();
				diff--;
				}
			else
				{
				markup = new StringBuilder("<").append(cellElem.getName()).append(' ').append(spanAttr).append(" width='").append(newwidth).append(unit).append("'></").append(cellElem.getName()).append('>').toString();
				}
			// Each cell is inserted directly after the original, so later inserts land before
			// earlier ones. The wider cells therefore end up farthest from the original.
			TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, cellElem, markup);
			}
		return diff;
		}


	/**
	 * Splits the selected cell into multiple cells either horizontally (the default)
	 * or vertically, which spans multiple rows.
	 *
	 * @param dm         the DocumentModifier
	 * @param editArea   the EditLivePane
	 * @param splits     the number of pieces to split it into
	 * @param horizontal if true, it cells will be split horizontally else it cells will we split vertically
	 */
	public final void splitCell(final DocumentModifier dm, final EditLivePane editArea, final int splits, final boolean horizontal)
		{
		editArea.moveCaretToBody();
		// The selection is saved here and restored after the split, because inserting markup moves
		// it.
		final int start = editArea.getSelectionStart();
		final int end = editArea.getSelectionEnd();
		// Find current column width (if any) for later distribution.
		final Element currentCell = ElementUtils.findAncestorCell(((HTMLDocument)editArea.getDocument()).getCharacterElement(editArea.getCaretPosition())).orFail("We're not in a table cell!");
		// The widths are read before splitting. Widths are distributed below only when the
		// original cell had neither a CSS nor an HTML width.
		final Object widthAttrCss = currentCell.getAttributes().getAttribute(CSS.Attribute.WIDTH);
		final Object widthAttrHtml = currentCell.getAttributes().getAttribute(HTML.Attribute.WIDTH);
		// Tracking is resumed in finally, so a failed split does not leave it paused.
		dm.pauseTracking();
		try
			{
			if (horizontal)
				{
				TableCellSplitter.splitCellHorizontally(dm, editArea, splits);
				// If the current cell has no width, the widths are distributed.
				if (widthAttrCss == null && widthAttrHtml == null)
					{
					TableCellSpans.distributeWidths(dm, editArea, splits);
					}
				}
			else
				{
				this.splitCellVertically(dm, editArea, splits);
				}
			}
		finally
			{
			dm.resumeTracking();
			}
		editArea.setSelectionStart(start);
		editArea.setSelectionEnd(end);
		editArea.requestFocus();
		}


	private static void splitCellHorizontally(final DocumentModifier dm, final EditLivePane editArea, final int splits)
		{
		final EditorDocument doc = (EditorDocument)editArea.getDocument();
		try
			{
			final Element currentElem = doc.getParagraphElement(editArea.getCaretPosition());
			final Element cellElem = ElementUtils.findCellAncestor(currentElem);

			final int rowspan = TableCellSpans.getSpanAttribute(cellElem, HTML.Attribute.ROWSPAN);

			int spannedColumns = splits;
			String spanAttr;
			if (rowspan > 1)
				{
				// Copying the rowspan makes each new cell cover the same rows as the original.
				spanAttr = new StringBuilder("rowspan=").append(rowspan).toString();
				}
			else
				{
				spanAttr = "";
				}

			// Without a width the new cells are simply appended; otherwise the width is shared.
			final Object origWidth = TableCells.getWidth(cellElem);
			if (origWidth == null)
				{
				final StringBuffer tds = TableCellSplitter.buildCellMarkup(splits, spanAttr, cellElem);
				TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, cellElem, tds.toString());
				}
			else
				{
				final String strippedWidth = origWidth.toString().trim();
				final String unit = StringUtils.extractUnit(strippedWidth);
				// Integer.parseInt throws on a fractional value such as 50.5 before any cell is
				// inserted, and the catch below only logs it.
				final int width = Integer.parseInt(StringUtils.removeSuffix(strippedWidth, unit));
				int newwidth = width / splits;
				final int diff = TableCellSplitter.appendWidthCells(doc, dm, splits, cellElem, spanAttr, width, newwidth, unit);
				if (diff > 0)
					{
					newwidth++;
					}
				// set new width
				TableCells.setWidth(dm, cellElem, newwidth + unit);
				}

			boolean columnExpanded = true;
			final int colspan = TableCellSpans.getSpanAttribute(cellElem, HTML.Attribute.COLSPAN);
			if (colspan > 1)
				{
				// A cell wider than the split count only gives up columns, and the table keeps its
				// width. Otherwise the cell drops to colspan 1, and spannedColumns = splits - colspan + 1
				// is how many columns its first column now stands for. Example: colspan 2 and
				// splits 3 give cols -1 and spannedColumns 2.
				int cols = colspan - splits;
				if (cols <= 0)
					{
					spannedColumns = -cols + 1;
					cols = 1;
					}
				else
					{
					columnExpanded = false;
					cols++;
					}
				TableCellSplitter.setColspan(dm, cellElem, cols);
				}
			if (columnExpanded)
				{
				TableCellSplitter.expandColumn(dm, cellElem, spannedColumns);
				}
			}
		catch (Exception ex)
			{
			// Any failure is logged and the split stops where it got to; edits already made are
			// not undone here.
			TableCellSplitter.log.error("An error occurred while splitting cells.", ex);
			}
		}


	private void splitCellVertically(final DocumentModifier dm, final EditLivePane editArea, final int splits)
		{
		final EditorDocument doc = (EditorDocument)editArea.getDocument();
		try
			{
			final Element currentElem = doc.getParagraphElement(editArea.getCaretPosition());

			// This assumes the caret's paragraph is a direct child of the cell, and the cell a
			// direct child of the row.
			final Element cellElem = currentElem.getParentElement();
			final Element trElem = cellElem.getParentElement();

			final int rowspan = TableCellSpans.getSpanAttribute(cellElem, HTML.Attribute.ROWSPAN);
			final int colspan = TableCellSpans.getSpanAttribute(cellElem, HTML.Attribute.COLSPAN);
			// The new cells keep the original colspan, so they cover the same columns as the cell
			// they came from.
			final String colspanAttr = colspan > 1 ? new StringBuilder(" colspan=\"").append(colspan).append('"').toString() : "";

			// Without a height plain cells are inserted; otherwise the height is shared.
			final Object origHeight = TableCells.getHeight(cellElem);
			if (origHeight == null)
				{
				insertCells(doc, dm, trElem, cellElem, splits, rowspan, colspanAttr);
				}
			else
				{
				insertSizedRows(doc, dm, trElem, cellElem, splits, rowspan, colspanAttr, origHeight);
				}

			// now adjust the rowspan of the split cell and the other cells in its row
			adjustRowSpans(dm, splits, trElem, cellElem);
			}
		catch (Exception ex)
			{
			TableCellSplitter.log.error("An error occurred while splitting cells.", ex);
			}
		}


	private static void adjustRowSpans(final DocumentModifier dm, final int splits, final Element trElem, final Element cellElem)
		{
		int numRows;
		int newRowspan = splits;

		// modify current_td
		final int rowspan = TableCellSpans.getSpanAttribute(cellElem, HTML.Attribute.ROWSPAN);
		if (rowspan > 1)
			{
			// numRows becomes splits - rowspan + 1, the number of rows the cell's first row now
			// stands for. Example: rowspan 2 and splits 4 leave the cell at rowspan 1 and give
			// numRows 3, so the other cells in the row gain 2 rows. Rowspan 3 and splits 2 give
			// numRows 0 and leave them alone.
			final int rows = rowspan - splits;
			numRows = -rows + 1;
			if (rows <= 0)
				{
				newRowspan = 1;
				}
			else
				{
				newRowspan = rows;
				}
			TableCellSplitter.setRowspan(dm, cellElem, newRowspan);

			}
		else
			{
			numRows = splits;
			}

		// loop through remaining td's in tr and increase rowspan.
		if (numRows > 1)
			{
			for (int td = 0; td < trElem.getElementCount(); ++td)
				{
				final Element par = trElem.getElement(td);
				if (!par.equals(cellElem))
					{
					final int val;
					final int cellRowspan = TableCellSpans.getSpanAttribute(par, HTML.Attribute.ROWSPAN);
					if (cellRowspan > 1)
						{
						val = cellRowspan + numRows - 1;
						}
					else
						{
						val = numRows;
						}

					TableCellSplitter.setRowspan(dm, par, val);
					}
				}
			}
		}


	private static void setRowspan(final DocumentModifier dm, final Element cellElem, final int splits)
		{
		TableCellSpans.setSpanAttribute(dm, cellElem, HTML.Attribute.ROWSPAN, splits);
		}


	private void insertCells(final EditorDocument doc, final DocumentModifier dm, final Element trElem, final Element cellElem, final int splits, int rowspan, final String colspanAttr) throws BadLocationException, IOException
		{
		final Element grandparent = trElem.getParentElement();

		for (int i = 0; i < grandparent.getElementCount(); ++i)
			{
			if (grandparent.getElement(i).equals(trElem))
				{
				// rowspan is clamped to the smaller of splits and the number of rows left from
				// this row down. Each row the cell already covers gets a new cell at its column,
				// and only the remaining splits become new rows.
				final int rowsBelow = rowspan - 1;
				int clampedRowspan = rowspan;
				if (rowspan > splits)
					{
					clampedRowspan = splits;
					}

				if (i + clampedRowspan > grandparent.getElementCount())
					{
					clampedRowspan = grandparent.getElementCount() - i;
					}
				rowspan = clampedRowspan;

				//adjust column so it points at the correct spots in the table
				final int columns = TableCellSpans.getColumnIndex(trElem, cellElem);

				for (int c = i + 1; c < i + 1 + rowsBelow && c < grandparent.getElementCount(); ++c)
					{
					this.locateColumn(grandparent, columns, c);

					final StringBuilder tds = new StringBuilder("<").append(cellElem.getName());
					tds.append(' ');
					tds.append(colspanAttr);
					tds.append(" ></").append(cellElem.getName()).append('>');
					// columnPos is the column just past the located cell. A value greater than
					// columns means that cell covers the column, so the new cell goes before it.
					// An equal value means the row ran out of cells exactly at the column, so the
					// new cell goes after the last one. A smaller value inserts nothing.
					if (this.columnPos > columns)
						{
						final OperationManager om = dm.getOperationManager();
						// insert before the located cell
						final int max = doc.getLength();
						final int startOffset = this.cursorCell.getStartOffset();
						doc.insertBeforeStart(this.cursorCell, tds.toString());
						TableEdits.removeRange(om, doc, startOffset, max);

						}

					else if (this.columnPos == columns)
						{
						// insert after known
						TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, this.cursorCell, tds.toString());
						}
					}
				}
			}
		for (int removeK = 1; removeK <= splits - rowspan; ++removeK)
			{
			final StringBuilder trs = new StringBuilder("<tr><").append(cellElem.getName());
			trs.append(' ');
			trs.append(colspanAttr);
			trs.append("></").append(cellElem.getName()).append("></tr>");
			TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, trElem, trs.toString());
			}
		}


	private void insertSizedRows(final EditorDocument doc, final DocumentModifier dm, final Element trElem, final Element cellElem, final int splits, int rowspan, final String colspanAttr, final Object origHeight) throws BadLocationException, IOException
		{
		final String strippedHeight = origHeight.toString().trim();
		final String unit = StringUtils.extractUnit(strippedHeight);
		// The height is parsed as a double and truncated, so 50.5px counts as 50.
		final int height = (int)Double.parseDouble(StringUtils.removeSuffix(strippedHeight, unit));
		int newheight;
		// Each new row takes one unit of the remainder while any is left, and whatever they do not
		// use adds 1 to the original cell. Example: height 101, splits 3 and rowspan 1 give
		// newheight 33 and diff 2, so both new rows get 34 and the original gets 33.
		int diff = (height % splits);
		newheight = height / splits;
		final Element table = trElem.getParentElement();

		for (int i = 0; i < table.getElementCount(); ++i)
			{
			if (table.getElement(i).equals(trElem))
				{
				final int rowsBelow = rowspan - 1;
				if (rowspan > splits)
					{
					rowspan = splits;
					}

				//adjust column so it points at the correct spots in the table
				final int columns = TableCellSpans.getColumnIndex(trElem, cellElem);
				for (int c = i + 1; c < i + 1 + rowsBelow && c < table.getElementCount(); ++c)
					{
					this.locateColumn(table, columns, c);
					final StringBuilder trs = new StringBuilder("<").append(cellElem.getName());
					trs.append(' ');
					trs.append(colspanAttr);
					trs.append(" height='").append(newheight + 1).append(unit).append("'>");
					trs.append("</").append(cellElem.getName()).append("></tr>");
					final String trMarkup = trs.toString();
					if (this.columnPos > columns)
						{
						final OperationManager om = dm.getOperationManager();
						// insert before the located cell
						final int max = doc.getLength();
						final int startOffset = this.cursorCell.getStartOffset();
						doc.insertBeforeStart(this.cursorCell, trMarkup);
						TableEdits.removeRange(om, doc, startOffset, max);
						}
					else if (this.columnPos == columns)
						{
						// insert after known
						TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, this.cursorCell, trMarkup);
						}
					}
				}
			}
		for (int i = 1; i <= splits - rowspan; ++i)
			{
			final StringBuilder trs = new StringBuilder("<tr>");
			if (diff > 0)
				{
				trs.append('<');
				trs.append(cellElem.getName());
				trs.append(' ');
				trs.append(colspanAttr);
				trs.append(" height='").append(newheight + 1).append(unit).append("'>");
				trs.append("</").append(cellElem.getName()).append("></tr>");
				diff--;
				}
			else
				{
				trs.append('<').append(cellElem.getName());
				trs.append(' ');
				trs.append(colspanAttr);
				trs.append(" height='").append(newheight).append(unit).append("'>");
				trs.append("</").append(cellElem.getName()).append("></tr>");
				}

			// Each row is inserted directly after trElem, so the first rows, which are the taller
			// ones, end up lowest.
			TableCellSplitter.insertMarkupAfter(dm.getOperationManager(), doc, trElem, trs.toString());

			}
		if (diff > 0)
			{
			newheight++;
			}

		//******* SET NEW HEIGHT **********
		TableCells.setHeight(dm, cellElem, newheight + unit);
		}


	/**
	 * Finds the cell of row <code>row</code> that reaches past column <code>col</code>,
	 * storing it in <code>cursorCell</code> and the columns counted so far in <code>columnPos</code>.
	 *
	 * @param tableElem the element holding the rows
	 * @param col       the col
	 * @param row       the row
	 */
	private void locateColumn(final Element tableElem, final int col, final int row)
		{
		int pos = 0;
		final Element elem = tableElem.getElement(row);
		this.columnPos = 0;
		this.cursorCell = null;
		// The loop runs at least once, so cursorCell is always set. columnPos sums the colspans up
		// to and including cursorCell. Example: colspans 2,1,3 and col 2 stop on the second cell
		// with columnPos 3.
		do
			{
			this.cursorCell = elem.getElement(pos);
			final int span = TableCellSpans.getSpanAttribute(this.cursorCell, HTML.Attribute.COLSPAN);
			this.columnPos += span;
			++pos;
			}
		while (this.columnPos <= col && pos < elem.getElementCount());
		}


	/**
	 * Insert some new markup after a given element.
	 *
	 * @param om     the OperationManager
	 * @param doc    the EditorDocument
	 * @param elem   the element
	 * @param markup the new markup to insert
	 * @throws BadLocationException
	 * @throws IOException
	 */
	private static void insertMarkupAfter(final OperationManager om, final EditorDocument doc, final Element elem, final String markup) throws BadLocationException, IOException
		{
		// The length and end offset are read before the insert, because the insert shifts both;
		// removeRange gets the pre-insert values.
		final int max = doc.getLength();
		final int endOffset = elem.getEndOffset();
		doc.insertAfterEnd(elem, markup);
		TableEdits.removeRange(om, doc, endOffset, max);
		}
	}
