/*
 * Static helpers for table cells in a Swing HTML document. They gather distinct cell views along a
 * row or column of a ViewTable, and read or write width and height as HTML or CSS attributes. They
 * also insert and delete cells at the caret or selection, and grow a two-cell selection into a
 * rectangle of a LorvoriaTableModel grid. Every document change goes through the DocumentModifier
 * passed in, and no instance state is kept.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Provides conveinient ways to find groups of CellView for a given table.
 * Convenience methods for manipulating table cells.
 */
public final class TableCells
{
    /**
     * Returns list of all {@link CellView}s for a particular row in a {@link ViewTable}.
     *
     * @param table the table we are requesting cells for
     * @param row the row
     * @return the cells for the row, never null
     */
    static Collection<CellView> columnCells(ViewTable table, int row)
    {
        // Walks every display column of the given row, so despite its name it gathers one row's
        // cells; a cell spanning several columns is kept once, and null positions are skipped.
        List<CellView> cells = new ArrayList<CellView>();
        for (int col = 0; col < table.getDisplayColumns(); col++)
        {
            CellView cell = ViewUtils.getCellView(table, row, col);
            if (isNewCell(cells, cell))
            { cells.add(cell); }
        }
        return cells;
    }

    /**
     * Returns list of all {@link CellView}s for a particular column in a {@link ViewTable}.
     *
     * @param table the table we are requesting cells for
     * @param col the column
     * @return the cells for the column, never null
     */
    static Collection<CellView> rowCells(ViewTable table, int col)
    {
        // Mirror of columnCells: walks every display row at the given column and keeps each
        // distinct non-null cell once, in top-to-bottom order.
        List<CellView> cells = new ArrayList<CellView>();
        for (int row = 0; row < table.getDisplayRows(); row++)
        {
            CellView cell = ViewUtils.getCellView(table, row, col);
            if (isNewCell(cells, cell))
            { cells.add(cell); }
        }
        return cells;
    }

    /**
     * Checks whether is a new {@link CellView} is truly new, that is, it is not null and no
     * been seen in the given extant list of cells.
     */
    private static boolean isNewCell(List<CellView> cells, CellView cell)
    { return ((cell != null) && !cells.contains(cell)); }

    private static final Log log = LogFactory.getLog(TableCells.class);

    /**
     * utility class
     */
    private TableCells() {
    }

    /**
     * Removes all size (width and height) attributes.
     */
    public static void clearSizeAttributes(MutableAttributeSet as) {
        // Both the HTML attribute and the CSS property are removed, since either one may carry a
        // size.
        as.removeAttribute(HTML.Attribute.WIDTH);
        as.removeAttribute(HTML.Attribute.HEIGHT);
        as.removeAttribute(CSS.Attribute.WIDTH);
        as.removeAttribute(CSS.Attribute.HEIGHT);
    }

    public static Object getWidth(final Element cell) {
        return getSizeAttribute(cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH);
    }

    public static Object getHeight(final Element cell) {
        return getSizeAttribute(cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT);
    }

    public static void setWidth(final DocumentModifier docMod, final Element cell, final String width) {
        setSizeAttribute(docMod, cell, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, width);
    }

    public static void setHeight(final DocumentModifier docMod, final Element cell, final String height) {
        setSizeAttribute(docMod, cell, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, height);
    }

    /**
     * Both keys are passed for removal, but only the HTML attribute is given as the value to set;
     * with a null value the call just clears the size.
     */
    private static void setSizeAttribute(final DocumentModifier docMod, final Element cell,
                                         final HTML.Attribute htmlAtt, final CSS.Attribute cssAtt,
                                         final String value) {
        List toRemove = new ArrayList(2);
        toRemove.add(htmlAtt);
        toRemove.add(cssAtt);
        MutableAttributeSet attributes = new AttributeSetImpl();
        if (value != null) {
            attributes.addAttribute(htmlAtt, value);
        }
        docMod.setElementAttributes(cell, attributes, toRemove);
    }

    /**
     * The HTML attribute takes precedence over the CSS property. isDefined looks only at the
     * element's own set, not at resolving parents, and null means neither is defined there.
     */
    public static Object getSizeAttribute(final Element element, final HTML.Attribute htmlAtt,
                                          final CSS.Attribute cssAtt) {
        AttributeSet attributes = element.getAttributes();
        Object val = null;
        if (attributes.isDefined(htmlAtt)) {
            val = attributes.getAttribute(htmlAtt);
        } else if (attributes.isDefined(cssAtt)) {
            val = attributes.getAttribute(cssAtt);
        }
        return val;
    }

    public static void insertCell(DocumentModifier docMod, EditLivePane htmlPane) {
        try {
            // The cell goes before the caret's cell, not inside its text. A failure to insert is
            // logged and swallowed.
            Element cell = ElementUtils.findCellAncestor(htmlPane.getLorvoriaDocument().getCharacterElement(htmlPane.getCaretPosition()));
            docMod.insertHtml(cell == null ? htmlPane.getCaretPosition() : cell.getStartOffset(), "<td></td>");
        } catch (BadLocationException ex) {
            log.error("Exception thrown while inserting a cell", ex);
        }

    }

    public static void deleteCell(JTextPane htmlPane, HTMLDocument htmlDoc, DocumentModifier docMod) {
        log.trace("delCell(JTextPane htmlPane, HTMLDocument htmlDoc)");
        EditorCaret tableCaret = ((EditorCaret)htmlPane.getCaret());
        // With a selection, every selected cell is removed; otherwise only the cell around the
        // caret is removed.
        if (tableCaret.isInSelection()) {
            Collection cells = tableCaret.getSelectedElementsView();

            if (!cells.isEmpty()) {
                // Orders cells by start offset. Two elements starting at the same offset compare
                // equal, so the TreeSet keeps only one of them, and removal then runs in ascending
                // document order.
                TreeSet sortedCells = new TreeSet(new Comparator() {
                    @Override
                    public final int compare(Object o1, Object o2) {
                        Element ca = (Element)o1;
                        Element cb = (Element)o2;
                        return ca.getStartOffset() - cb.getStartOffset();
                    }
                });

                sortedCells.addAll((List) cells);

                for (Iterator iterator = sortedCells.iterator(); iterator.hasNext();) {
                    Element element = (Element)iterator.next();
                    removeCell(element, docMod);
                }
            }

        } else {
            // Whatever findCellAncestor returns is passed on, and removeCell acts only if
            // ElementUtils.isCellElement accepts it.
            Element cell = ElementUtils.findCellAncestor(htmlDoc.getCharacterElement(htmlPane.getCaretPosition()));
            removeCell(cell, docMod);
        }
    }

    /**
     * Non-cell elements are ignored, and any exception from the removal is logged rather than
     * thrown, so callers never see a failure.
     */
    public static void removeCell(final Element cell, final DocumentModifier docMod) {
        if (ElementUtils.isCellElement(cell)) {
            try {
                docMod.remove(cell);
            } catch (Exception ex) {
                log.error("Exception thrown while removing a cell", ex);
            }
        }
    }

    /**
     * Defaults to the full rectangular expansion.
     */
    public static void collectCellsBetween(Collection<Element> result, Element cell0, Element cell1) {
        collectCellsBetween(result, cell0, cell1, true);
    }
    /**
     * Grows the grid rectangle spanned by cell0 and cell1 and adds each covered cell to result. A
     * missing cell0 or row only logs an error and leaves result unchanged.
     */
    public static void collectCellsBetween(Collection<Element> result, Element cell0, Element cell1, boolean onlySquareDomain) {
        if (cell0 == null) {
            log.error("Could not find row.");
            return;
        }
        Element cellParent = cell0.getParentElement();
        // The row is searched upward from cell0's parent, and the table is then taken as the row's
        // direct parent.
        Element parent = ElementUtils.findAncestorByTag(HTML.Tag.TR, cellParent);
        if (parent == null) {
            log.error("Could not find row.");
            return;
        }
        Element table = parent.getParentElement();
        LorvoriaTableModel model = new ElementTable(table);
        // Example: cell0 at (1,0,1,1) and cell1 at (3,2,1,1) unite to (1,0,3,3), which covers
        // columns 1 to 3 and rows 0 to 2.
        Rectangle domain = model.find(cell0);

        Rectangle cellDomain = model.find(cell1);
        domain.add(cellDomain);

        // newDomain starts as an empty rectangle, so the first comparison fails for any non-empty
        // domain. Each pass adds the cells inside the domain and widens it to their full spans,
        // and the loop stops once a pass leaves the domain unchanged. Without onlySquareDomain
        // only one pass runs.
        Rectangle newDomain = new Rectangle();
        while (!newDomain.equals(domain)) {
            newDomain = new Rectangle(domain);
            domain = expandSelection(result, model, domain, onlySquareDomain);
            if (!onlySquareDomain) return;
        }
    }

    /**
     * Every non-null position is added, so unlike columnCells a cell spanning several columns can
     * appear more than once.
     */
    public static List<Element> getRowCells(LorvoriaTableModel<Element> model, int row) {
        List<Element> result = new ArrayList<Element>();
        for (int col = 0; col < model.getDisplayColumns(); col++) {
            Element displayCell = model.getElement(row, col);
            if (displayCell != null) {
                result.add(displayCell);
            }
        }
        return result;
    }

    /**
     * Same as getRowCells but down one column, with the same repeats for spanned cells.
     */
    public static List<Element> getColumnCells(LorvoriaTableModel<Element> model, int column) {
        List<Element> result = new ArrayList<Element>();
        for (int row = 0; row < model.getDisplayRows(); row++) {
            Element cell = model.getElement(row, column);
            if (cell != null) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * Copies the map's entries as one attribute set. It skips null keys and values, the element
     * name, the value "blank" and keys in TableEditor.differenceKeys. The keys to remove from dest
     * come from TableEditor.getRelevantAttributeKeys.
     */
    public static void copyAttributes(Element dest, Map<Object, Object> attributes, DocumentModifier docMod) {
        MutableAttributeSet attrs = new AttributeSetImpl();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            Object key = entry.getKey();
            if (value != null && key != StyleConstants.NameAttribute && !"blank".equals(value)
                && !TableEditor.differenceKeys.contains(key) && key != null) {
                attrs.addAttribute(key, value);
            }
        }
        docMod.setElementAttributes(dest, attrs, TableEditor.getRelevantAttributeKeys(dest, attributes, true));
    }

    /**
     * Scans each grid position inside domain, row by row. It returns domain widened to the full
     * span of every newly added cell.
     */
    private static Rectangle expandSelection(Collection<Element> selectedCells, LorvoriaTableModel<Element> model, Rectangle domain, boolean onlySquareDomain) {
        // Starts as a copy, so when no cell is added the result equals domain and the loop in
        // collectCellsBetween ends.
        Rectangle expandedDomain = new Rectangle(domain);//default: do not expand
        for (int y = domain.y; y < domain.y + domain.height; y++)
            for (int x = domain.x; x < domain.x + domain.width; x++) {
                Element cell = (Element) model.getElement(y, x);
                if (cell == null) continue;
                if (selectedCells.contains(cell)) continue;
                // && binds tighter than ||. In the non-square mode, a cell on the top row that
                // also fills the row above, or on the left column that also fills the column to
                // its left, starts outside the domain and is not added.
                if (!onlySquareDomain && (y == domain.y && cell == model.getElement(y - 1, x) || x == domain.x && cell == model.getElement(y, x - 1)))
                    continue;
                Rectangle cellDomain = model.find(cell);
                expandedDomain.add(cellDomain);
                selectedCells.add(cell);
            }
        return expandedDomain;
    }
}
