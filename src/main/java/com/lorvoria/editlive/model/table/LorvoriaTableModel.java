package com.lorvoria.editlive.model.table;

import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.text.Element;

/**
 * A table laid out as a grid in display coordinates: a cell that spans rows or columns fills every
 * slot it covers.
 */
public interface LorvoriaTableModel<T> {

    /** @return the element of the cell at the slot, or null for an empty slot. */
    Element getElement(int row, int column);

    /** @return the cell at the slot, or null for an empty slot. */
    T get(int row, int column);

    /**
     * A spanning cell fills every slot it covers. A 2x2 cell fills four slots, so getCellCount
     * counts it four times and getAllCells lists it four times.
     */
    boolean isFilled(int row, int column);

    /** @return the number of filled slots. */
    int getCellCount();

    /** @return the cell of every filled slot, row by row. */
    Collection<T> getAllCells();

    /**
     * Sizes count slots, with spans already spread out.
     */
    int getDisplayRows();

    int getDisplayColumns();

    /** @return the cell's slot, x the column and y the row, its spans as width and height. */
    Rectangle find(Element cell);
}
