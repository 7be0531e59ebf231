/*
 * Builds a grid from the child views of a table view, taking each cell's colspan and rowspan from
 * its element and pushing cells right past slots already taken by cells spanning from rows above.
 * It follows the same placement steps as ElementTable's constructor, and createGrid and createRow
 * supply View arrays to the base model.
 */
package app.editor;

import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * View version of the element grid: NullHtmlView rows and cells and the caption are skipped, and
 * spanning cells fill every slot they cover.
 */
public final class ViewTable extends BaseTableModel {
    public ViewTable(View table) {
        super(new View[table.getViewCount()][]);
        int nextRowIndex = 0;
        for (int tRow = 0; tRow < table.getViewCount(); tRow++) {
            final View tableRow = table.getView(tRow);
            if ((tableRow instanceof NullHtmlView) || (tableRow instanceof CaptionView)) {
                continue;
            }

            final View tr = tableRow;
            // Sized by every child view of the row, including NullHtmlView children that the loop
            // skips.
            final int totalRowCellCount = tr.getViewCount();
            if (cells[tRow] == null) {
                cells[tRow] = new View[totalRowCellCount];
            }
            int actualRowSpan = 1; // minimum row index increment.
            int nextColIndex = 0;
            for (int i = 0; i < tr.getViewCount(); i++) {
                final View c = tr.getView(i);
                if ((c instanceof NullHtmlView)) {
                    continue;
                }

                final int colspan = TableUtils.getSpanValue(c.getElement(), HTML.Attribute.COLSPAN);
                final int rowspan = TableUtils.getSpanValue(c.getElement(), HTML.Attribute.ROWSPAN);
                // This never goes above 1, so nextRowIndex moves one row per kept row view, and
                // the lower rows of a rowspan are filled by the rs loop.
                actualRowSpan = Math.min(rowspan, actualRowSpan);
                for (int rs = 0; rs < rowspan; rs++) {
                    for (int cs = 0; cs < colspan; cs++) {
                        final int realRowIndex = nextRowIndex + rs;
                        while (isFilled(realRowIndex, nextColIndex + cs)) {
                            nextColIndex++;
                        }
                        setCell(c, realRowIndex, nextColIndex + cs);
                    }
                }
            }
            nextRowIndex += actualRowSpan;
        }
    }

    @Override
    public final Object[][] createGrid(int rows) {
        return new View[rows][];
    }

    @Override
    public final Object[] createRow(int cols) {
        return new View[cols];
    }
}
