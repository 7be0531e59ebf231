/*
 * Holds a table and a moving index for SpanAxis callers. Both height getters return the table's
 * cell spacing whatever the index is, and getEndRow reports the current index.
 */
package app.editor;

/**
 * Iterates over the cells in a table.
 */
public abstract class IndexedCellIterator implements SpanAxis {

    protected final TableView table;

    protected int index;

    public IndexedCellIterator(TableView table) {
        this.table = table;
    }

    @Override
    public final float getPreferredHeight() {
        return table.cellSpacing;
    }

    @Override
    public final float getMinimumHeight() {
        return table.cellSpacing;
    }

    @Override
    public final int getEndRow() {
        return index;
    }

    public final void setIndex(int i) {
        index = i;
    }

    @Override
    public void layoutCell() {
        index = -1;
    }

    @Override
    public boolean isSpanning() {
        // After layoutCell sets the index to -1, successive calls visit 0 up to getStartRow() - 1
        // and then return false.
        if (index < (getStartRow() - 1)) {
            index++;
            return true;
        }
        return false;
    }
}
