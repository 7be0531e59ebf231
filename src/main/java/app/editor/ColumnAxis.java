/*
 * Computes the horizontal size requirements of each table column and hands them out. layoutColumns
 * must run first. It keeps the caller's spans and offsets arrays, which the span setters and
 * getters then index, and it derives per-column widths from percentage cell widths. The inherited
 * iteration then moves index across the columns, from left to right or, for right-to-left tables,
 * from right to left. The width getters read the computed width at that index and fall back to the
 * table's column requirements where no width was computed.
 */
package app.editor;

import javax.swing.text.View;
import javax.swing.text.html.CSS;

final class ColumnAxis extends IndexedCellIterator {

    /**
     * Width per column taken from percentage cells. A value of 0 means no percentage width was
     * found, which makes the getters use the table's requirements instead.
     */
    private int[] columnWidths;

    private int[] spans;

    private int[] offsets;

    /**
     * Fixed at construction from the table element's direction, and it selects the order in which
     * columns are visited.
     */
    private final boolean rtl;

    ColumnAxis(TableView table) {
        super(table);
        rtl = AlignUtils.isRtlElement(table.getElement());
    }

    public final void layoutColumns(int[] spans, int[] offsets, int tableWidth) {
        this.spans = spans;
        this.offsets = offsets;
        
        // The flag is set once per call, so once a row holding a percentage cell is seen, that row
        // and every later row go through the adjustment below.
        boolean allPixels = true;
        columnWidths = new int[table.columnRequirements.length];

        final int rowCount = table.getRows().size();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            final RowView row = table.getRow(rowIndex);
            if (row == null) {
                continue;
            }
            final int cellCount = row.getViewCount();
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                final View cell = row.getView(cellIndex);
                if (cell instanceof CellView) {
                    final int columnIndex = ((CellView) cell).getColumn();
                    final int columnSpan = TableView.getColumnSpan(cell); 
                    CssLengthValue width = CssLengthValue.parse(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH));
                    if (width != null && width.isPercent()) {
                        allPixels = false;
                        float colWidth = width.resolve(tableWidth);
                        if (table.relativeWidthSum > 100.0f) {
                            // Percentages that sum to more than 100 are scaled down. With a
                            // resolve(100) value of 60, a sum of 120 and a table width of 600, the
                            // column gets 60 / 120 * 600 = 300.
                            colWidth = width.resolve(100.0f) / table.relativeWidthSum * tableWidth;
                        }
                        for (int col = columnIndex; col < (columnIndex + columnSpan); col++) {
                            // The cast applies before the division, so the width is truncated and
                            // then split by integer division: 301.7 across two columns gives 150
                            // each. A later row overwrites the value for the same column.
                            columnWidths[col] = (int) colWidth / columnSpan;
                        } // for
                    } // if
                } // if
            } // for

            if (allPixels) {
                continue;
            }

            // adjust cell widths
            int w = 0;
            for (int i : columnWidths) {
                w += i;
            }
            int delta = 0;
            if (w != tableWidth) {

                // try and alter the width of the cell by its grow or shrink factor
                for (int k = row.getViewCount() - 1; k >= 0; k--) {
                    final View cell = row.getView(k);
                    if (cell instanceof CellView) {
                        // get width requirements
                        float minSpan = cell.getMinimumSpan(View.X_AXIS);
                        float prefSpan = cell.getPreferredSpan(View.X_AXIS);
                        float maxSpan = cell.getMaximumSpan(View.X_AXIS);
                        // for shrinkage or expansion
                        int column = ((CellView) cell).getColumn();
                        int val = columnWidths[column];
                        // calculate change in width
                        if (w > tableWidth && val > minSpan) {
                            // The cell shrinks by no more than the excess and no more than its
                            // amount above the preferred span: a total of 650, a table of 600, a
                            // value of 300 and a preferred span of 200 give -50.
                            delta = -1 * Math.min(w - tableWidth, Math.max(0, (int) (val - prefSpan)));
                        } else if (w < tableWidth && val < maxSpan) {
                            delta = tableWidth - w;
                            // An unbounded maximum leaves the whole deficit to this cell.
                            if (maxSpan - val < Integer.MAX_VALUE) {
                                delta = Math.min(delta, (int) (maxSpan - val));
                            }
                        } else {
                            delta = 0;
                        }

                        columnWidths[column] += delta;
                        // keep running delta
                        w += delta;
                    } // if

                    if (w == tableWidth) {
                        // iterate until one cell has taken up the leeway
                        break;
                    }
                } // for
            } // if
        } // for
    } // layoutColumns(int[],int[],int)

    @Override
    public final int getStartRow() {
        // The column count, which bounds the left-to-right iteration.
        return table.columnRequirements.length;
    }

    @Override
    public final void layoutCell() {
        if (rtl) {
            // isSpanning decrements before it returns, so the visited indices run from
            // spans.length - 1 down to 0.
            index = spans.length;
        } else {
            super.layoutCell();
        }
    }

    @Override
    public final boolean isSpanning() {
        if (rtl) {
            if (index == 0) {
                return false;
            }
            index--;
            return true;
        } else {
            return super.isSpanning();
        }
    }

    @Override
    public final void setRowSpan(int value) {
        spans[index] = value;
    }

    @Override
    public final int getRowSpan() {
        return spans[index];
    }

    @Override
    public final void setColumnSpan(int value) {
        offsets[index] = value;
    }

    @Override
    public final int getColumnSpan() {
        return offsets[index];
    }

    @Override
    public final float getMinimumWidth() {
        return table.columnRequirements[index].minimum;
    }

    @Override
    public final float getPreferredWidth() {
        if (columnWidths == null || columnWidths[index] == 0) {
            return table.columnRequirements[index].preferred;
        }
        // A computed width never goes below the column minimum. The maximum getter returns the
        // same value, so a computed column is held at that width.
        return Math.max(columnWidths[index], table.columnRequirements[index].minimum);
    }

    @Override
    public final float getMaximumWidth() {
        if (columnWidths == null || columnWidths[index] == 0) {
            return table.columnRequirements[index].maximum;
        }
        return Math.max(columnWidths[index], table.columnRequirements[index].minimum);
    }
}
