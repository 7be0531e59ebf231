package com.lorvoria.editlive.model.table;

import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * Finds the tables of a document and their parts, gives their grid models and converts their
 * cell widths between pixels and percentages.
 */
public interface TableManager {

    boolean isATable(Element element);

    boolean isATableRow(Element element);

    boolean isATableCell(Element element);

    /** @return the table holding the element, or null. */
    Element getTableAncestor(Element element);

    /** @return the cell holding the element, or null. */
    Element getTableCellAncestor(Element element);

    /**
     * Rewrites the cell widths of the element's table as percentages; convertCellsToPixel does the
     * reverse.
     */
    void convertCellsToPercentage(Element element);

    void convertCellsToPixel(Element element);

    /** @return the grid of the views of the table that the view lies in. */
    LorvoriaTableModel getTableModel(View view);

    /** @return the grid of the table that the element lies in. */
    LorvoriaTableModel getTableModel(Element element);
}
