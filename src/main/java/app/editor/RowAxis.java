/*
 * Reports sizes and span values along the row axis of a TableView layout for the row at the
 * inherited index. computeExtras works out extra space for rows crossed by cells with a rowspan,
 * and getPreferredWidth adds that extra to the row's own preferred span. computeExtras therefore
 * has to run again after the rows change for the extras to be current. setSpanArrays must supply
 * arrays that cover every row before any span getter or setter is used.
 */
package app.editor;

import java.util.List;

import javax.swing.text.View;

final class RowAxis extends IndexedCellIterator {

    /**
     * The extra space needed by each row for cells spanning several rows, or null without row spans.
     */
    private int[] extraSpans;

    /**
     * The row spans, indexed by row.
     */
    private int[] spans;

    /**
     * The column spans, indexed by row.
     */
    private int[] limits;

    RowAxis(TableView layout) {
        super(layout);
    }

    /**
     * Recomputes the extra space each row needs so that cells spanning several rows fit.
     */
    final void computeExtras() {
        if (table.hasRowSpans) {
            int rowsAndExtras = table.getRows().size();
            extraSpans = new int[rowsAndExtras];
            for (int i = 0; i < rowsAndExtras; i++) {
                RowView rowView = table.getRow(i);
                // Slots without a RowView are skipped, so only real rows contribute spanning
                // cells.
                if (rowView == null) {
                    continue;
                }
                int nSubviews = rowView.getViewCount();
                for (int j = 0; j < nSubviews; j++) {
                    View subview = rowView.getView(j);
                    int rowSpan = TableView.getRowSpan(subview);
                    if (rowSpan > 1) {
                        // The vertical span the cell wants.
                        int neededSpace = (int) subview.getPreferredSpan(View.Y_AXIS);
                        int extraRows = rowSpan;
                        // A span reaching past the last row only counts the rows that exist.
                        if (i + rowSpan > getStartRow()) {
                            extraRows = getStartRow() - i;
                            if (extraRows <= 0) {
                                continue;
                            }
                        }
                        // Sums the preferred heights of the rows the cell actually covers.
                        int effectiveSpace = 0;
                        for (int k = 0; k < extraRows; k++) {
                            View rowAtK = table.getRows().get(i + k);
                            effectiveSpace = (int) (effectiveSpace + rowAtK.getPreferredSpan(View.Y_AXIS));
                        }
                        if (neededSpace > effectiveSpace) {
                            // The first covered row takes the even share plus the remainder, and
                            // the others take the even share. For example, a 100-pixel cell over
                            // rows of 30, 20 and 15 leaves 35, so the rows get 13, 11 and 11.
                            int diff = neededSpace - effectiveSpace;
                            int baseExtra = diff / extraRows;
                            int roundoff = diff - baseExtra * extraRows;
                            // Taking the maximum keeps the largest demand when several spanning
                            // cells cover the same row.
                            extraSpans[i] = Math.max(extraSpans[i], baseExtra + roundoff);
                            for (int k = 1; k < extraRows; k++) {
                                extraSpans[i + k] = Math.max(extraSpans[i + k], diff / extraRows);
                            }
                        }
                    }
                }
            }
        } else {
            // A null array makes getPreferredWidth add no extra space to any row.
            extraSpans = null;
        }
    }

    final void setSpanArrays(int[] rowSpans, int[] columnSpans) {
        spans = rowSpans;
        limits = columnSpans;
    }

    @Override
    public final void setRowSpan(int n) {
        // When this slot has no RowView, the row object at this index is found by identity and the
        // value goes to the first position holding that object. An index past the end of the row
        // list is ignored.
        RowView rowView = table.getRow(index);
        if (rowView == null) {
            List rows = table.getRows();
            if (rows.size() > index) {
                View rowAtIndex = (View) rows.get(index);
                int realRow = indexOf(rowAtIndex);
                spans[realRow] = n;

            }
        } else {
            spans[index] = n;
        }
    }

    @Override
    public final int getRowSpan() {
        RowView rowView = table.getRow(index);
        if (rowView == null) {
            List rows = table.getRows();
            if (rows.size() > index) {
                View rowAtIndex = (View) rows.get(index);
                int realRow = indexOf(rowAtIndex);
                return spans[realRow];
            } else {
                // Indices beyond the row list report a span of 0.
                return 0;
            }

        } else {
            return spans[index];
        }
    }

    @Override
    public final void setColumnSpan(int n) {
        RowView rowView = table.getRow(index);
        if (rowView == null) {
            List rows = table.getRows();
            if (rows.size() > index) {
                View rowAtIndex = (View) rows.get(index);
                int realRow = indexOf(rowAtIndex);
                limits[realRow] = n;
            }
        } else {
            limits[index] = n;
        }
    }

    @Override
    public final int getColumnSpan() {
        // A negative index reports 0 without touching the arrays.
        if (index >= 0) {
            RowView rowView = table.getRow(index);
            if (rowView == null) {
                List rows = table.getRows();
                if (rows.size() > index) {
                    View rowAtIndex = (View) rows.get(index);
                    int realRow = indexOf(rowAtIndex);
                    return limits[realRow];
                }
            } else {
                return limits[index];
            }
        }
        return 0;
    }

    @Override
    public final int getStartRow() {
        // Returns the row count, which computeExtras uses as the bound when clipping spans.
        return table.getRows().size();
    }

    @Override
    public final float getMinimumWidth() {
        // Minimum, preferred and maximum are the same value, so the row never stretches or shrinks
        // beyond its preferred span plus extra.
        return getPreferredWidth();
    }

    @Override
    public final float getPreferredWidth() {
        // Measured along the table's axis; a null entry in the row list counts as 0.
        View row = table.getRows().get(index);
        if (row != null) {
            int extraSpace = extraSpans == null ? 0 : extraSpans[index];
            return row.getPreferredSpan(table.getAxis()) + extraSpace;
        }
        return 0;
    }

    @Override
    public final float getMaximumWidth() {
        return getPreferredWidth();
    }

    /**
     * Identity search that returns the list size when the view is not in the list.
     */
    private int indexOf(View rowAtIndex) {
        int i = 0;
        while (i < table.getRows().size() && table.getRows().get(i) != rowAtIndex) {
            i++;
        }
        return i;
    }

}
