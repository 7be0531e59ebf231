/*
 * Handler that, given an existing SourceRow, builds a fresh blank row and inserts it right after
 * that row in the RowList. The new row gets its own InsertAfterConsumer and a remove handler, so
 * its buttons can add and remove rows in the same way.
 */
package app.editor;

import java.util.List;

final class InsertAfterConsumer extends Handler {
    private RowList rows;
    private List formats;

    InsertAfterConsumer(RowList rows, List formats) {
        this.rows = rows;
        this.formats = formats;
    }

    @Override
    public void accept(Object t) {
        SourceRow nextRow = SourceRow.create(formats,
                new InsertAfterConsumer(rows, formats),
                new Handler() {
                    @Override
                    public void accept(Object r) {
                        rows.remove((SourceRow) r);
                    }
                },
                Maybe.empty());
        // RowList places the new row after the anchor's move button, which is the anchor's last
        // component.
        this.rows.insertAfter((SourceRow) t, nextRow);
    }
}
