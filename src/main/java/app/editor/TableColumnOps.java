package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Utility class for dealing with operations on columns.
 */
final class TableColumnOps
	{
	/** Commons Logger. */
	private static final Log log = LogFactory.getLog(TableColumnOps.class);

	//===========================CONSTRUCTORS===========================

	private TableColumnOps()
		{
		// Utility default constructor.
		}


	//===========================Column Operations===========================

	/**
	 * Inserts a column into the currently selected table.
	 *
	 * @param dm        the DocumentModifier
	 * @param ed        the editor
	 * @param direction 0 to insert before the cell or 1 to insert after it (reversed for right-to-left text)
	 * @param cols      the number of columns to insert
	 */
	public static void insertColumn(final DocumentModifier dm, final Editor ed, final int direction, final int cols)
		{
		if (TableEdits.pauseTrackingIfNeeded(dm, ed))
			{
			final EditLivePane editArea = ed.getDesignPane();
			final boolean beforeAndEndAfter;
			dm.pauseTracking();
			try
				{
				final EditorDocument doc = editArea.getLorvoriaDocument();
				final Element currentElem = doc.getCharacterElement(editArea.getCaretPosition());
				final boolean rtl = AlignUtils.isRtlElement(currentElem);
				if (!rtl)
					{
					// In right-to-left text the visual sides swap, so direction 1 means inserting
					// before the cell.
					beforeAndEndAfter = direction == 0;
					}
				else
					{
					beforeAndEndAfter = direction == 1;
					}

				final Element targetCell = ElementUtils.findCellAncestor(currentElem);
				final Element containingRow = ElementUtils.findAncestorByTag(HTML.Tag.TR, targetCell);

				// Returning here still runs the finally, so tracking resumes.
				if (currentElem.getParentElement() == null)
					{
					return;
					}

				final StringBuilder tds = new StringBuilder();
				for (int i = 0; i < cols; ++i)
					{
					tds.append("<td></td>");
					}

				// After a cell, cells go in after the last column it spans, so the ends are compared.
				final int columnIndex = TableCellSpans.getColumnIndex(containingRow, targetCell)
						+ (beforeAndEndAfter ? 0 : TableCellSpans.getSpanAttribute(targetCell, HTML.Attribute.COLSPAN) - 1);
				final Element containingTable = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, containingRow);

				for (int tbody = 0; tbody < containingTable.getElementCount(); ++tbody)
					{
					final Element tbodyElem = containingTable.getElement(tbody);
					// Only children that ElementTable.isCell accepts are searched; the others are
					// skipped.
					if (!ElementTable.isCell(tbodyElem))
						{
						continue;
						}

					int column = 0;
					Element insertPoint = null;
					for (int rowIndex = 0; rowIndex < tbodyElem.getElementCount(); ++rowIndex)
						{
						final Element cell = tbodyElem.getElement(rowIndex);
						if (ElementTable.isCell(cell))
							{
							column = TableCellSpans.getColumnIndex(tbodyElem, tbodyElem.getElement(rowIndex))
									+ (beforeAndEndAfter ? 0 : TableCellSpans.getSpanAttribute(cell, HTML.Attribute.COLSPAN) - 1);
							if (column == columnIndex)
								{
								insertPoint = tbodyElem.getElement(rowIndex);
								break;
								}
							else if (column > columnIndex || rowIndex == tbodyElem.getElementCount() - 1)
								{
								Element spanTD;
									{
									// When no cell starts (or, after, ends) at the target column,
									// the previous cell (after, this one) or the last cell spans
									// across it. That cell's colspan grows by 1 instead of a cell
									// being inserted.
									if (column > columnIndex && beforeAndEndAfter)
										{
										spanTD = tbodyElem.getElement(rowIndex - 1);
										}
									else
										{
										spanTD = tbodyElem.getElement(rowIndex);
										}
									// need to access his SpanAttribute and modify it
									final int oldvalue = TableCellSpans.getSpanAttribute(spanTD, HTML.Attribute.COLSPAN);
									TableCellSpans.setSpanAttribute(dm, spanTD, HTML.Attribute.COLSPAN, oldvalue + 1);
									insertPoint = null;
									break;
									}
								}
							}
						}
					if (insertPoint != null)
						{
						try
							{
							// The length is read before the insert. insertPos is the start offset
							// for an insert before the cell and the end offset for an insert after
							// it.
							final int posBeforeInsert = doc.getLength();
							final int insertPos;
							if (beforeAndEndAfter)
								{
								insertPos = insertPoint.getStartOffset();
								doc.insertBeforeStart(insertPoint, tds.toString());
								}
							else
								{
								insertPos = insertPoint.getEndOffset();
								doc.insertAfterEnd(insertPoint, tds.toString());
								}

							TableEdits.removeRange(dm.getOperationManager(), doc, insertPos, posBeforeInsert);
							}
						catch (Exception ex)
							{
							TableColumnOps.log.error("Exception while inserting a new col.", ex);
							}
						}
					}

				// Column widths are fixed once, after every row has its new cells.
				TableCellSpans.fixColumnWidths(dm, editArea);
				}
			finally
				{
				dm.resumeTracking();
				}
			}
		}


	/**
	 * Removes the columns of the given cells, or shrinks their colspan.
	 *
	 * @param dm             the DocumentModifier, so we don't break undo
	 * @param cells          the collection of cells
	 * @param tableContainer the container of the table
	 */
	public static void removeCells(final DocumentModifier dm, final Collection<Element> cells, final Container tableContainer)
		{
		if (TableEdits.pauseTrackingIfNeeded(dm, tableContainer))
			{
			dm.pauseTracking();
			try
				{
				if (TableUtils.allElementsAreTableParts(cells))
					{
					final List<List<Element>> colCells = new ArrayList<List<Element>>();
					final HashSet<Integer> columnsAdded = new HashSet<Integer>();
					Element table = null;
					for (final Element elem : cells)
						{
						if (table == null)
							{
							// The table is taken from the first cell only, and all cells are
							// treated as belonging to it.
							table = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, elem);
							}
						// This is the cell's position among its siblings, ignoring colspan, and
						// each position is collected only once.
						final int index = columnIndex(elem);
						if (columnsAdded.add(index))
							{
							final List<Element> col = new ArrayList<Element>();
							TableColumnOps.collectColumnCells(table, col, index);
							colCells.add(col);
							}
						}
					// We remove the columns in reverse.
					Collections.reverse(colCells);
					for (final List<Element> col : colCells)
						{
						shrinkColumnSpan(dm, col);
						}
					}
				else
					{
					shrinkColumnSpan(dm, cells);
					}
				}
			finally
				{
				dm.resumeTracking();
				}
			}
		}


	/**
	 * Get the column index of the specified element.
	 *
	 * @param elem the element
	 * @return the number of cells in the row if not found
	 */
	private static int columnIndex(final Element elem)
		{
		final Element trElem = elem.getParentElement();
		int index;
		for (index = 0; index < trElem.getElementCount(); ++index)
			{
			if (elem == trElem.getElement(index))
				{
				break;
				}
			}
		// If elem is not among its parent's children, the result equals the child count.
		return index;
		}


	/**
	 * A list will be populated with the cell at the specified index of every row.
	 *
	 * @param table  the document structure
	 * @param result a list to be populated
	 * @param col    the column index (0 based)
	 */
	private static void collectColumnCells(final Element table, final List<Element> result, final int col)
		{
		for (int row = 0; row < table.getElementCount(); ++row)
			{
			final Element r = table.getElement(row);
			// The same sibling index is used in every row rather than the visual column, so rows
			// with different colspans pick different visual columns.
			final Element elem = r.getElement(col);
			result.add(elem);
			}
		}


	/**
	 * The selection is shrunk in the horizontal direction. This is done
	 * by finding the column offset of the first selected cell.  The axis is
	 * then reduced by one unit cell by removing or reducing the colspan of
	 * the appropriate cell in each row.
	 *
	 * @param dm        the DocumentModifier, so we don't break undo
	 * @param selection the cells selected
	 */
	private static void shrinkColumnSpan(final DocumentModifier dm, final Collection<Element> selection)
		{
		// An empty selection throws NoSuchElementException here.
		final Element selectedCell = selection.iterator().next();
		final Element cellElem = ElementUtils.findCellAncestor(selectedCell);
		final Element containingTable = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, selectedCell);

		//Now find the index of cellElem and shrink the column appropriately,

		if (cellElem != null)
			{
			final Element container = cellElem;
			final Element row = cellElem.getParentElement();
			int offset = 0;
			// offset is the sum of the colspans of the cells before the selected one, which is the
			// selected cell's first visual column.
			for (int j = 0; row.getElement(j) != container; ++j)
				{
				offset += TableCellSpans.getSpanAttribute(row.getElement(j), HTML.Attribute.COLSPAN);
				}

			// Now go through all the rows at this offset and get the first cell and
			// remove it (if colspan is 1) or shrink it.

			for (int rowIndex = containingTable.getElementCount() - 1; rowIndex >= 0; --rowIndex)
				{
				final Element rowElem = containingTable.getElement(rowIndex);
				int colsCount = 0;
				int cellCount;

				for (cellCount = 0; colsCount < offset; ++cellCount)
					{
					colsCount += TableCellSpans.getSpanAttribute(rowElem.getElement(cellCount), HTML.Attribute.COLSPAN);
					}
				// Overshooting the offset means the previous cell covers it, so that cell is the
				// one shrunk. Example: offset 3 with colspans 2,2 stops at a count of 4, so the
				// second cell is used.
				if (colsCount != offset)
					{
					cellCount--;
					}

				final Element firstElem = rowElem.getElement(cellCount);
				final int colspan = TableCellSpans.getSpanAttribute(firstElem, HTML.Attribute.COLSPAN);
				if (colspan == 1)
					{
					TableCells.removeCell(firstElem, dm);
					}
				else
					{
					//Replace attribute with one that's smaller.
					final MutableAttributeSet addSet = AttributeSetCopier.createDefault();
					// Going from 2 to 1 only removes the attribute, because colspan 1 is the
					// default.
					if (colspan > 2)
						{
						addSet.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(colspan - 1));
						}
					dm.setElementAttributes(firstElem, addSet, java.util.Collections.singleton(HTML.Attribute.COLSPAN));
					}
				}
			}
		}


	/**
	 * Does the first search for the Table element and then calls collectColumnFromModel.
	 *
	 * @param cells the collection to fill with the cells of the column
	 * @param first the cell whose column is collected
	 */
	public static void collectColumnOf(final Collection<Element> cells, final Element first)
		{
		Element table = first;
		// This walks up by tag name. A cell outside any table leaves the collection untouched.
		while (table != null && table.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TABLE)
			{
			table = table.getParentElement();
			}
		if (table != null)
			{
			collectColumnFromModel(cells, first, new ElementTable(table));
			}
		}


	private static void collectColumnFromModel(final Collection<Element> filled, final Element first, final LorvoriaTableModel<Element> table)
		{
		final Rectangle bounds = table.find(first);
		final Element topLeft = table.getElement(0, bounds.x);
		// Scanning up from the bottom finds the lowest row that has a cell at this column. If no
		// row does, nothing is added.
		for (int i = table.getDisplayRows(); i >= 0; --i)
			{
			final Element bottomRight = table.getElement(i, bounds.x);
			if (bottomRight != null)
				{
				TableCells.collectCellsBetween(filled, topLeft, bottomRight, false);
				break;
				}
			}
		}


	/**
	 * Returns true if only entire columns of cells are selected.
	 *
	 * @param selectedCells the selected cells
	 * @return whether the cells of the touched columns add up to the selection size
	 */
	public static boolean isWholeColumnSelection(final Collection<Element> selectedCells)
		{
		if (selectedCells.isEmpty())
			{
			return false;
			}
		final Set<Collection<Element>> fullColumns = new HashSet<Collection<Element>>();
		LorvoriaTableModel<Element> table = null;
		int expectedNumCells = 0;

		for (final Element cell : selectedCells)
			{
			if (table == null)
				{
				final Element tableElement = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, cell);
				if (tableElement != null)
					{
					table = new ElementTable(tableElement);
					}
				}
			if (table != null)
				{
				final Collection<Element> col = new ArrayList<Element>();
				TableColumnOps.collectColumnFromModel(col, ElementUtils.findCellAncestor(cell), table);
				// Equal lists count only once, because ArrayList equality compares contents in
				// order. Only the totals are compared, not which cells were selected.
				if (fullColumns.add(col))
					{
					expectedNumCells += col.size();
					}
				}
			}
		return expectedNumCells == selectedCells.size();
		}
	}
