package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Provides conveinient ways to find groups of CellView for a given table. */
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
        List<CellView> cells = new ArrayList<CellView>();
        // The loop walks columns at a fixed row index, despite the method name. Spanning cells
        // appear at several grid positions, so duplicates are dropped.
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
        List<CellView> cells = new ArrayList<CellView>();
        // The loop walks rows at a fixed column index, which is the reverse of the method name.
        // Duplicates from row spans are skipped.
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
}
