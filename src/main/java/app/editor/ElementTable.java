/*
 * Models an HTML table element as a grid of cell elements in which a cell with a colspan or
 * rowspan occupies every slot it covers, so the same Element can appear in several slots. The
 * constructor fills the grid from the table's children, and insertRowAbove, insertRowBelow,
 * pasteRows, pasteColumns and pasteCells then change both the grid and the document.
 * prepareRowBelow and prepareColumnRight open one empty slot per column or row and return their
 * positions, which fillRow, placeCell or the paste loops must then fill. Document changes go
 * through EditorDocument.runBatch, and toHtml and toHtmlExcluding turn the grid back into HTML
 * text, writing each spanning cell once.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditLiveWriter;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ElementTable extends BaseTableModel<Element> {
    private static final Log LOG = LogFactory.getLog(ElementTable.class);
    /**
     * The table element the grid was built from; new rows with no template are created under it,
     * and writeHtml wraps its output in this element's start and end tags.
     */
    private final Element tableElement;

    /**
     * Each table child that passes isCell is treated as a row, and each of that row's children
     * that passes isCell is treated as a cell, so captions and custom-tag blocks stay out of the
     * grid.
     */
    public ElementTable(Element table) {
        // Sized by the table's child count, which includes children the loop below skips.
        super(new Element[table.getElementCount()][]);
        tableElement = table;
        int nextRowIndex = 0;
        for (int tRow = 0; tRow < table.getElementCount(); tRow++) {
            final Element tableRow = table.getElement(tRow);
            if (isCell(tableRow)) {
                int rowCellCount = 0;
                for (int i = 0; i < tableRow.getElementCount(); i++) {
                    if (isCell(tableRow.getElement(i))) {
                        rowCellCount++;
                    }
                }
                final int totalRowCellCount = rowCellCount;
                // Allocated at the child's own position tRow, with room for the cells this row
                // itself holds.
                if (cells[tRow] == null) {
                    cells[tRow] = new Element[totalRowCellCount];
                }
                int actualRowSpan = 1;
                int nextColIndex = 0;
                for (int i = 0; i < tableRow.getElementCount(); i++) {
                    final Element c = tableRow.getElement(i);
                    if (isCell(c)) {
                        final int colspan = TableUtils.getSpanValue(c, HTML.Attribute.COLSPAN);
                        final int rowspan = TableUtils.getSpanValue(c, HTML.Attribute.ROWSPAN);
                        // Since it starts at 1, the minimum never exceeds 1: a row holding a
                        // rowspan 2 cell gives min(2, 1) = 1 and still advances nextRowIndex by
                        // one row, while the rs loop places the lower part of the span.
                        actualRowSpan = Math.min(rowspan, actualRowSpan);
                        for (int rs = 0; rs < rowspan; rs++) {
                            for (int cs = 0; cs < colspan; cs++) {
                                final int realRowIndex = nextRowIndex + rs;
                                // Skips slots already taken by a cell spanning down from an
                                // earlier row: if row 0 has a rowspan 2 cell in column 0,
                                // isFilled(1, 0) is true and the first cell of row 1 moves to
                                // column 1.
                                while (isFilled(realRowIndex, nextColIndex + cs)) {
                                    nextColIndex++;
                                }
                                // A spanning cell is written into every slot it covers, so colspan
                                // 2 with rowspan 2 puts the same Element into four slots.
                                setCell(c, realRowIndex, nextColIndex + cs);
                            }
                        }
                    }
                }
                nextRowIndex += actualRowSpan;
            }
        }
    }

    /**
     * Used for both table children and row children: it rejects captions, the custom tag, and
     * implied blocks with at least two children whose first child is the custom tag, and it
     * accepts everything else.
     */
    public static boolean isCell(Element el) {
        HTML.Tag tag = ElementUtils.getTag(el);
        if (tag == HTML.Tag.IMPLIED) {
            if (el.getElementCount() >= 2 && ElementUtils.getTag(el.getElement(0)) == ExtraHtmlTag.lookup("eljcustomtag")) {
                return false;
            }
        } else if (tag == ExtraHtmlTag.lookup("eljcustomtag") || tag == HTML.Tag.CAPTION) {
            return false;
        }
        return true;
    }

    /**
     * Inserts an empty grid row after rowIndex and returns one empty slot per column, in column
     * order, for the caller to fill. Where a cell runs down across the insertion point, the run
     * keeps its cells and the slot just after the run is emptied instead. For example, with X at
     * rows 0 and 1 and rowIndex 0, X stays at rows 0 and 1, slot (2, c) is returned, and the old
     * row 2 moves to row 3.
     */
    private List<Point> prepareRowBelow(int rowIndex) {
        final List<Point> points = new ArrayList<Point>(getDisplayColumns());
        ensureCapacity(getDisplayRows() + 1, 0);
        // Moves row arrays from rowIndex + 1 down one place, moving at least one row even when
        // rowIndex is the last row; afterwards rows rowIndex + 1 and rowIndex + 2 share one array.
        System.arraycopy(cells, rowIndex + 1, cells, rowIndex + 2, Math.max(1, getDisplayRows() - rowIndex - 1));
        // The new row gets its own copy of the array, so clearing its slots below does not also
        // clear the shifted row.
        if (cells[rowIndex + 1] != null) {
            cells[rowIndex + 1] = new Element[cells[rowIndex + 1].length];
            System.arraycopy(cells[rowIndex + 2], 0, cells[rowIndex + 1], 0, cells[rowIndex + 1].length);
        }
        rowCount++;
        for (int c = 0; c < getDisplayColumns(); c++) {
            Element below = getElement(rowIndex + 1, c);
            Element above = getElement(rowIndex, c);
            if (below != null && below == above) {
                int r = rowIndex + 2;
                // Walks down to the end of the run of slots holding the spanning cell; r-- then
                // steps back onto its last slot.
                while (getElement(r, c) == below) {
                    r++;
                }
                r--;
                points.add(new Point(r, c));
                setCell(null, r, c);
            } else {
                points.add(new Point(rowIndex + 1, c));
                setCell(null, rowIndex + 1, c);
            }
        }
        return points;
    }

    /**
     * Column counterpart of prepareRowBelow: it widens every row by one slot after colIndex and
     * returns one empty slot per row, in row order. If the cell at colIndex continues to the
     * right, the slot just after its run is emptied; otherwise the new slot at colIndex + 1 is
     * emptied.
     */
    private List<Point> prepareColumnRight(int colIndex) {
        List<Point> points = new ArrayList<Point>();
        // Raised before the loop, so ensureCapacity and the copy length below already use the new
        // width.
        columnCount++;
        for (int r = 0; r < getDisplayRows(); r++) {
            ensureCapacity(r, getDisplayColumns());
            System.arraycopy(cells[r], colIndex + 1, cells[r], colIndex + 2, getDisplayColumns() - colIndex - 1);
            int c = colIndex + 2;
            // After the shift, colIndex + 1 and colIndex + 2 hold the same element, so the scan
            // starts at colIndex + 2 and continues while the slots still match the cell at
            // colIndex.
            while (cells[r][c] == cells[r][colIndex]) {
                c++;
            }
            c--;
            setCell(null, r, c);
            points.add(new Point(r, c));

        }
        return points;
    }

    /**
     * Debug dump with one line per grid row and tab-separated slots, each showing its id
     * attribute, F for a cell without one, or a blank for an empty slot.
     */
    @Override
    public String toString() {
        StringBuilder bob = new StringBuilder();
        for (int i = 0; i < getDisplayRows(); i++) {
            for (int j = 0; j < getDisplayColumns(); j++) {
                final Element element = getElement(i, j);
                if (element == null) {
                    bob.append(" \t|");
                } else {
                    final String id = (String) element.getAttributes().getAttribute(HTML.Attribute.ID);
                    if (id == null) {
                        bob.append("F\t|");
                    } else {
                        bob.append(id);
                        bob.append("\t|");
                    }
                }
            }
            bob.append('\n');
        }
        return bob.toString();
    }


    /**
     * The collection names the cells to write: every grid element not in it goes into the skip set
     * that writeHtml takes.
     */
    public final String toHtmlExcluding(Collection<Element> excluded) throws IOException, BadLocationException {
        HashSet<Element> excl = new HashSet<Element>();
        for (int r = 0; r < getDisplayRows(); r++) {

            for (int c = 0; c < getDisplayColumns(); c++) {
                final Element element = getElement(r, c);
                if (!excluded.contains(element)) {
                    excl.add(element);
                }
            }
        }
        return writeHtml(excl);
    }

    /**
     * Writes the whole table; with an empty skip set, writeHtml also emits each row's leading
     * children.
     */
    public final String toHtml() throws IOException, BadLocationException {
        return writeHtml(new HashSet<Element>());
    }

    /**
     * Writes the table start tag, then, for each grid row, the TR of its first written cell
     * followed by that row's cells in grid order, then any trailing table children and the end
     * tag. Cells are added to excl once written, so a cell that fills several slots or rows
     * appears only once.
     */
    private String writeHtml(Set<Element> excl) throws IOException, BadLocationException {
        final Element outerTableElement = tableElement;

        final StringBuffer bob = new StringBuffer();
        appendStartTag(bob, outerTableElement);

        final int rowCount = getDisplayRows();
        final int colCount = getDisplayColumns();

        for (int r = 0; r < rowCount; r++) {

            Element rowElement = null;
            for (int c = 0; c < colCount; c++) {
                final Element cellElement = getElement(r, c);
                //ignore merged cells
                if (cellElement != null && !excl.contains(cellElement)) {
                    if (rowElement == null) {

                        // The TR comes from the first cell written in this grid row; cells
                        // spanning down from earlier rows are already in excl and are skipped.
                        rowElement = ElementUtils.findAncestorByTag(HTML.Tag.TR, cellElement);

                        if (rowElement != null) {
                            final Element parent = rowElement.getParentElement();
                            final int rowIndex = ElementUtils.getIndexInParent(rowElement);
                            // Walks back to the previous TR sibling so that the non-row children
                            // lying between it and this row are written just before the row.
                            int start = rowIndex - 1;
                            while (start >= 0) {
                                if (ElementUtils.getTag(parent.getElement(start)) == HTML.Tag.TR) {
                                    break;
                                }
                                start--;
                            }
                            //append out of table elements preceeding the row
                            for (int i = start + 1; i < rowIndex; i++) {
                                appendElement(bob, parent.getElement(i));
                            }

                            appendStartTag(bob, rowElement);
                            // Leading non-cell children of the row are written only when no cell
                            // precedes this cell in the row, or when nothing is being skipped.
                            if (isRowContinuation(cellElement, rowElement) || excl.isEmpty()) {
                                //output cells preceeding the first non-excluded cell
                                final int cellIndex = ElementUtils.getIndexInParent(cellElement);
                                for (int i = 0; i < cellIndex; i++) {
                                    appendElement(bob, rowElement.getElement(i));
                                }
                            }
                        }
                    }

                    // Marks the cell as written so its other slots, in this row or in rows below,
                    // are skipped.
                    excl.add(cellElement);
                    // A cell with no children is written as a bare td with its attributes,
                    // whatever its own tag.
                    if (cellElement.getElementCount() == 0) {
                        String attString = EditLiveWriter.attributesToString(cellElement.getAttributes(), null);
                        if (attString.isEmpty()) {
                            bob.append("<td></td>");
                        } else {
                            bob.append("<td");
                            bob.append(attString);
                            bob.append("></td>");
                        }
                    } else {
                        appendElement(bob, cellElement);
                    }

                    //output the non-cell elements following this cell
                    final Element parent = cellElement.getParentElement();
                    // Non-cell siblings after this cell, up to the next cell, are written with it
                    // so they keep their place in the row.
                    for (int i = ElementUtils.getIndexInParent(cellElement) + 1; i < parent.getElementCount(); i++) {
                        Element inCell = parent.getElement(i);
                        if (!ElementUtils.isCellElement(inCell)) {
                            appendElement(bob, inCell);
                        } else {
                            break;
                        }
                    }
                }

            }
            if (rowElement != null) {
                appendEndTag(bob, rowElement);
            }
        }

        // Finds the index of the last row the grid covers, so the loop below writes only the table
        // children after it. Starting at column 0 of the last grid row, it moves up past rows
        // whose TR has no children, then adds that cell's rowspan. For example, a cell in the TR
        // at index 2 with rowspan 2 gives 2 + 2 - 1 = 3, and writing resumes at child 4.
        int lastRowTagIndex = -1;
        if (rowCount > 0) {
            Element lastCell = getElement(rowCount - 1, 0);
            Element rowTag = ElementUtils.findAncestorByTag(HTML.Tag.TR, lastCell);
            if (rowTag.getElementCount() == 0) {
                int r = rowCount - 1;
                while (r > 0 && rowTag.getElementCount() == 0) {
                    lastCell = getElement(r - 1, 0);
                    rowTag = ElementUtils.findAncestorByTag(HTML.Tag.TR, lastCell);
                    r--;
                }
            }

            if (rowTag != null) {
                Element lastCellOuter = ElementUtils.findAncestorByTag(HTML.Tag.TABLE, rowTag);
                if (lastCellOuter == outerTableElement) {
                    AttributeSet attributes = lastCell.getAttributes();
                    int rowspan = 1;
                    if (attributes.isDefined(HTML.Attribute.ROWSPAN)) {
                        rowspan = Integer.parseInt((String) attributes.getAttribute(HTML.Attribute.ROWSPAN));
                    }
                    lastRowTagIndex = ElementUtils.getIndexInParent(rowTag) + rowspan - 1;
                } else {
                    // The row belongs to a table nested inside this one, so the index is set past
                    // the last child and no trailing children are written.
                    lastRowTagIndex = outerTableElement.getElementCount();
                }
            }
        }

        //append elements after the last row element
        for (int i = lastRowTagIndex + 1; i < outerTableElement.getElementCount(); i++) {
            final Element inOuter = outerTableElement.getElement(i);
            appendElement(bob, inOuter);
        }

        appendEndTag(bob, outerTableElement);
        return bob.toString();

    }

    /**
     * True when no cell element precedes the cell in the row, which includes the case where the
     * cell is the row's first child; false when either argument is null or the row is not a TR.
     */
    private static boolean isRowContinuation(Element cellElement, Element rowElement) {
        if (cellElement == null || rowElement == null) {
            return false;
        }
        if (ElementUtils.getTag(rowElement) != HTML.Tag.TR) {
            return false;
        }
        final int index = ElementUtils.getIndexInParent(cellElement);
        if (index == 0) {
            return true;
        } else {
            for (int i = 0; i < index; i++) {
                Element in = rowElement.getElement(i);
                if (ElementUtils.isCellElement(in)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Serializes the whole element with EditLiveWriter; the element's document must be an
     * HTMLDocument or the cast fails.
     */
    private static void appendElement(StringBuffer bob, Element elem) throws IOException, BadLocationException {
        bob.append(EditLiveWriter.elementToHtml((HTMLDocument) elem.getDocument(), elem));
    }

    /**
     * Writes only the tag name and attributes, with no content; a null element writes nothing.
     */
    private static void appendStartTag(StringBuffer bob, Element elem) {
        if (elem != null) {
            bob.append('<');
            bob.append(ElementUtils.getTag(elem));
            bob.append(EditLiveWriter.attributesToString(elem.getAttributes(), null));
            bob.append('>');
        }
    }

    private static void appendEndTag(StringBuffer bob, Element elem) {
        if (elem != null) {
            bob.append("</");
            bob.append(ElementUtils.getTag(elem));
            bob.append('>');
        }
    }

    public final Element getTableElement() {
        return tableElement;
    }

    /**
     * Pastes the rows of the given source table into the current table
     *
     * @param sourceTable the table to paste from
     * @param insertAfter the row index of the row to be inserted after
     */
    public final void pasteRows(ElementTable sourceTable, int insertAfter) {
        // Each source row goes into a new row opened below insertPos, and insertPos then advances
        // so that the next source row lands below it.
        int insertPos = insertAfter;
        for (int rowIndex = 0; rowIndex < sourceTable.getDisplayRows(); rowIndex++) {
            List<Point> insertCells = prepareRowBelow(insertPos);
            Iterator<Point> newRowCells = insertCells.iterator();
            int outputColumn = 0;
            while (newRowCells.hasNext()) {
                // placeCell consumes one returned slot per source column, in order, and the width
                // is copied from the cell in row insertPos of the same column.
                Point outPoint = placeCell(sourceTable, outputColumn, rowIndex, newRowCells);
                final Element cellToLeft = getElement(insertPos, outPoint.y);
                copyWidth(cellToLeft, getElement(outPoint.x, outPoint.y));
                outputColumn++;
            }
            //now we layer more columns over the new rows
            for (int c = outputColumn; c < sourceTable.getDisplayColumns(); c++) {
                final List<Point> newCells = prepareColumnRight(getDisplayColumns() - 1);
                final Element rightCell = sourceTable.getElement(rowIndex, c);
                Iterator<Point> newCellLoc = newCells.iterator();
                final int outputRow = insertPos + 1;
                while (newCellLoc.hasNext()) {
                    final Point nextPoint = newCellLoc.next();
                    if (nextPoint.x == outputRow) {
                        setCell(rightCell, nextPoint.x, nextPoint.y);
                        copyWidth(getElement(insertPos, nextPoint.y), getElement(nextPoint.x, nextPoint.y));
                    } else {
                        setCell(createCell(rightCell.getParentElement()), nextPoint.x, nextPoint.y);
                    }
                }
            }
            insertPos++;
        }
    }

    /**
     * Column counterpart of pasteRows: each source column goes into a new column opened right of
     * insertPos, its cells are placed down the rows with heights copied from column insertPos, and
     * any extra source rows are added at the bottom.
     */
    public final void pasteColumns(ElementTable sourceTable, int insertAfter) {
        int insertPos = insertAfter;
        for (int colIndex = 0; colIndex < sourceTable.getDisplayColumns(); colIndex++) {
            int outputRow = 0;
            final List<Point> insertCells = prepareColumnRight(insertPos);
            // The index of the column just opened; in rows added below, only this slot takes the
            // source cell and the others get new empty td elements.
            int copyOffset = insertPos + 1;
            Iterator<Point> points = insertCells.iterator();
            while (points.hasNext()) {
                Point newCellPos = placeCell(sourceTable, colIndex, outputRow, points);
                copyHeight(getElement(newCellPos.x, insertPos), getElement(newCellPos.x, newCellPos.y));
                outputRow++;
            }
            //now we layer more rows vertically over the new columns
            for (int r = outputRow; r < sourceTable.getDisplayRows(); r++) {
                final List<Point> newCells = prepareRowBelow(getDisplayRows() - 1);
                final Element rightCell = sourceTable.getElement(r, colIndex);
                Iterator<Point> newCellPoints = newCells.iterator();
                while (newCellPoints.hasNext()) {
                    final Point nextPoint = newCellPoints.next();
                    if (nextPoint.y == copyOffset) {
                        setCell(rightCell, nextPoint.x, nextPoint.y);
                    } else {
                        setCell(createCell(rightCell.getParentElement()), nextPoint.x, nextPoint.y);
                    }
                    copyHeight(getElement(nextPoint.x, insertPos), getElement(nextPoint.x, nextPoint.y));
                }
            }
            insertPos++;
        }
    }

    /**
     * Inserts the source cell at the given source row and column into the points get by iterator.next
     */
    private Point placeCell(ElementTable sourceTable, int srcColIndex, int srcRowIndex, Iterator<Point> newRowCells) {
        final Point nextPoint = newRowCells.next();
        final Element rightCell = sourceTable.getElement(srcRowIndex, srcColIndex);
        // A null source slot becomes a new empty td in the target's grid row, or directly under
        // the table element when that grid row has no cells yet.
        if (rightCell == null) {
            Element row = findRowElement(nextPoint);
            if (row == null) {
                row = tableElement;
            }
            setCell(createCell(row), nextPoint.x, nextPoint.y);
        } else {
            setCell(rightCell, nextPoint.x, nextPoint.y);
        }
        return nextPoint;
    }

    public final void pasteCells(ElementTable sourceTable, Collection<Element> cutElements) {
        Rectangle selectedRect = null;
        for (Element element : cutElements) {
            final Rectangle here = find(element);
            // A later rectangle replaces the anchor if either its x or its y is smaller, so (x 2,
            // y 0) followed by (x 0, y 3) ends at (0, 3). An empty collection leaves the anchor
            // null and throws below.
            if (selectedRect == null || (here.x < selectedRect.x || here.y < selectedRect.y)) {
                selectedRect = here;
            }
        }
        if (selectedRect == null) {
            throw new IllegalStateException("Unable to find any selected cells.");
        }

        final int sourceColumnStart = 0; //we always place the top left cell in the top left of the selection
        final int columnStart = selectedRect.x;
        for (int sourceRow = 0; sourceRow < sourceTable.getDisplayRows(); sourceRow++) {
            for (int sourceColumn = sourceColumnStart; sourceColumn < sourceTable.getDisplayColumns(); sourceColumn++) {
                final Element element = sourceTable.getElement(sourceRow, sourceColumn);
                // The anchor rectangle's y is used as the row and its x as the column.
                final int rowToInsertAt = selectedRect.y;
                final int columnToInsertAt = selectedRect.x;

                Element cellToReplace = getElement(rowToInsertAt, columnToInsertAt);
                if (cellToReplace != null) {
                    // The replaced cell loses one from each span attribute it has, and
                    // decrementSpan leaves absent spans alone.
                    decrementSpan(cellToReplace, HTML.Attribute.ROWSPAN);
                    decrementSpan(cellToReplace, HTML.Attribute.COLSPAN);
                }

                // Whether the target lies past the current edge is read before setCell places the
                // cell; if it does, the rest of that new row or column is filled below with new td
                // cells under the pasted cell's parent.
                boolean shouldEnsureRow = rowToInsertAt >= getDisplayRows();
                boolean shouldEnsureColumn = columnToInsertAt >= getDisplayColumns();
                setCell(element, rowToInsertAt, columnToInsertAt);
                copyHeight(cellToReplace, element);
                copyWidth(cellToReplace, element);
                //need to fill in any new rows/columns
                if (shouldEnsureRow) {
                    for (int i = 0; i < getDisplayColumns(); i++) {
                        if (i != columnToInsertAt) {
                            setCell(createCell(element.getParentElement()), rowToInsertAt, i);
                        }
                    }
                }
                if (shouldEnsureColumn) {
                    for (int i = 0; i < getDisplayRows(); i++) {
                        if (i != rowToInsertAt) {
                            setCell(createCell(element.getParentElement()), i, columnToInsertAt);
                        }
                    }
                }
                // Moves one column right for each source column, and after each source row moves
                // down one and returns to the anchor column.
                selectedRect.x++;
            }
            selectedRect.y++;
            selectedRect.x = columnStart;
        }
    }

    /**
     * Lowers a numeric span attribute by one inside a runBatch, so "3" becomes "2" and "1" becomes
     * "0". A missing attribute is left alone, and a non-numeric one is only logged at debug level.
     */
    private static void decrementSpan(Element element, final Object attName) {
        final Object spanVal = element.getAttributes().getAttribute(attName);
        if (spanVal != null) {
            final String span = spanVal.toString();
            try {
                int numVal = Integer.parseInt(span);
                numVal--;
                final String newVal = String.valueOf(numVal);
                ((EditorDocument) element.getDocument()).runBatch(new ThunkAction() {
                    @Override
                    public final void run() {
                        ((MutableAttributeSet) element.getAttributes()).addAttribute(attName, newVal);
                    }
                });
            } catch (NumberFormatException e) {
                LOG.debug("Invalid span.", e);
            }
        }
    }

    private static void copyWidth(Element sourceCell, Element targetCell) {
        copyAttribute(sourceCell, targetCell, HTML.Attribute.WIDTH);
    }

    private static void copyHeight(Element sourceCell, Element targetCell) {
        copyAttribute(sourceCell, targetCell, HTML.Attribute.HEIGHT);
    }

    /**
     * Makes the target's attribute match the source's: it is copied when the source defines it
     * itself and removed from the target otherwise. If either cell is null, nothing changes.
     */
    private static void copyAttribute(final Element sourceCell, final Element targetCell, final Object attName) {
        if (sourceCell == null || targetCell == null) {
            return;
        }
        ((EditorDocument) targetCell.getDocument()).runBatch(new ThunkAction() {
            @Override
            public final void run() {
                Object att = null;
                // isDefined looks only at the source's own attributes, not at any resolving
                // parent, so an inherited width or height counts as undefined and is removed.
                if (sourceCell.getAttributes().isDefined(attName)) {
                    att = sourceCell.getAttributes().getAttribute(attName);
                }
                final MutableAttributeSet attributeSet = (MutableAttributeSet) targetCell.getAttributes();
                if (att == null) {
                    attributeSet.removeAttribute(attName);
                } else {
                    attributeSet.addAttribute(attName, att);
                }
            }
        });
    }


    /**
     * Creates an empty td as a child of row through createElement, inside a runBatch.
     */
    private static Element createCell(Element row) {
        AttributeSetImpl attributes = new AttributeSetImpl();
        attributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
        return createElement(row, attributes, (EditorDocument) row.getDocument());
    }

    /**
     * The runBatch result is the element that BranchElementCreator built.
     */
    private static Element createElement(Element parent, MutableAttributeSet attributes, EditorDocument doc) {
        return (Element) doc.runBatch(new BranchElementCreator(doc, parent, attributes));
    }


    /**
     * Copies only values the set defines itself, without resolving through a parent set.
     */
    private static void copyAttributeIfDefined(AttributeSet from, MutableAttributeSet to, Object key) {
        if (from.isDefined(key)) {
            final Object value = from.getAttribute(key);
            to.addAttribute(key, value);
        }
    }

    /**
     * New slots are filled by fillRow, using the row at afterRow as the template (offset 0).
     */
    public final void insertRowBelow(int afterRow) {
        List<Point> newRowCells = prepareRowBelow(afterRow);
        fillRow(afterRow, newRowCells, 0);
    }

    /**
     * Mirror of prepareRowBelow for the row before beforeRow: rows from beforeRow move down one,
     * and the new row gets its own copy of the row now below it. A cell that runs across the
     * boundary keeps its slots, and the topmost slot of its run is emptied instead; for example,
     * with X at rows 0 and 1 and beforeRow 1, X ends up at rows 1 and 2 and slot (0, c) is
     * returned.
     */
    public final void insertRowAbove(int beforeRow) {
        final List<Point> points = new ArrayList<Point>(getDisplayColumns());
        ensureCapacity(getDisplayRows() + 1, 0);
        System.arraycopy(cells, beforeRow, cells, beforeRow + 1, getDisplayRows() - beforeRow);
        cells[beforeRow] = new Element[cells[beforeRow].length];
        System.arraycopy(cells[beforeRow + 1], 0, cells[beforeRow], 0, cells[beforeRow].length);
        rowCount++;
        for (int c = 0; c < getDisplayColumns(); c++) {
            Element above = getElement(beforeRow - 1, c);
            Element below = getElement(beforeRow, c);
            if (below == above) {
                int r = beforeRow;
                while (r >= 0 && getElement(r, c) == below) {
                    r--;
                }
                r++;
                points.add(new Point(r, c));
                setCell(null, r, c);
            } else {
                points.add(new Point(beforeRow, c));
                setCell(null, beforeRow, c);
            }
        }
        // With offset 1, the template row is the one now at beforeRow + 1, which is the row that
        // was at beforeRow.
        fillRow(beforeRow, points, 1);
    }

    /**
     * Creates one cell per returned slot, copying attributes from the template cell in row
     * afterRow + d at the same column.
     */
    private void fillRow(int afterRow, List<Point> points, int d) {
        Iterator<Point> newRowCells = points.iterator();
        while (newRowCells.hasNext()) {
            final Point nextPoint = newRowCells.next();
            // When the slot's grid row has no cell yet, a new TR is made under the table, with
            // background-color, text-align and class taken from the TR of the template row's first
            // cell. Later slots in the same grid row then find that TR through the cell placed
            // here.
            Element row = findRowElement(nextPoint);
            if (row == null) {
                Element tR = cells[afterRow + d][0].getParentElement();
                final AttributeSet atts = tR.getAttributes();
                AttributeSetImpl tRAtts = new AttributeSetImpl();
                tRAtts.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TR);
                copyAttributeIfDefined(atts, tRAtts, CSS.Attribute.BACKGROUND_COLOR);
                copyAttributeIfDefined(atts, tRAtts, CSS.Attribute.TEXT_ALIGN);
                copyAttributeIfDefined(atts, tRAtts, HTML.Attribute.CLASS);
                row = createElement(tableElement, tRAtts, (EditorDocument) tableElement.getDocument());
            }
            Element posElem = getElement(afterRow + d, nextPoint.y);
            // A template with colspan n consumes the next n - 1 slots, which stay empty in the
            // grid while the new cell, keeping the colspan, covers them in the document; colspan
            // "3" skips two slots.
            if (posElem != null && posElem.getAttributes().isDefined(HTML.Attribute.COLSPAN)) {
                int span = Integer.parseInt((String) posElem.getAttributes().getAttribute(HTML.Attribute.COLSPAN));
                span--;
                for (int j = 0; j < span; j++) {
                    newRowCells.next();
                }
            }
            final Element cell;
            if (posElem == null) {
                cell = createCell(row);
            } else {
                // The copy drops rowspan, id and headers and is forced to a td, so a th template
                // or a spanning template yields a td that covers one row and keeps its colspan.
                final MutableAttributeSet cellAtts = AttributeCopier.copy(posElem.getAttributes());
                cellAtts.removeAttribute(HTML.Attribute.ROWSPAN);
                final MutableAttributeSet clean = AttributeCopier.copy(cellAtts);
                clean.addAttribute(AttributeSet.NameAttribute, HTML.Tag.TD);
                clean.removeAttribute(HTML.Attribute.ID);
                clean.removeAttribute("headers");
                cell = createElement(row, clean, (EditorDocument) row.getDocument());
            }
            setCell(cell, nextPoint.x, nextPoint.y);
        }
    }

    /**
     * Returns the parent of the first non-null slot in the point's grid row, scanning columns 0
     * through getDisplayColumns(), or null when the row has no cell.
     */
    private Element findRowElement(Point nextPoint) {
        Element row = null;
        int c = 0;
        while (row == null && c <= getDisplayColumns()) {
            row = getElement(nextPoint.x, c);
            if (row != null) {
                row = row.getParentElement();
            }
            c++;
        }
        return row;
    }

    /**
     * Allocates only the outer array, and each row array stays null until it is created.
     */
    @Override
    public final Element[][] createGrid(int rows) {
        return new Element[rows][];
    }

    @Override
    public final Element[] createRow(int cols) {
        return new Element[cols];
    }

}
