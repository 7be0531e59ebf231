/*
 * Keeps a list of SourceRow objects in step with the components of one panel. Each add, insert or
 * remove moves all five of a row's components together, then revalidates and repaints the panel.
 */
package app.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

public final class RowList {
    private final List<SourceRow> rows = new ArrayList<SourceRow>();
    private final JPanel container;

    public RowList(JPanel panel) {
        this.container = panel;
    }

    public void insertAfter(SourceRow anchorRow, SourceRow newRow) {
        // The move button is a row's last component, so the new row starts right after it. For
        // example, an anchor at components 5 to 9 puts the new row at 10 to 14. If the button is
        // not in the panel, indexOf gives -1 and the row goes in at index 0.
        int componentIndex = Arrays.asList(this.container.getComponents()).indexOf(anchorRow.getMoveButton()) + 1;
        addRow(newRow, componentIndex);
    }

    public void addAll(List<SourceRow> rowList) {
        for (SourceRow row : rowList) {
            addRow(row, this.container.getComponentCount());
        }
    }

    private void addRow(SourceRow row, int i) {
        row.addTo(this.container, i);
        // The list keeps the order rows were added in, which after insertAfter can differ from
        // their order on screen.
        this.rows.add(row);
        refresh();
    }

    public void remove(SourceRow row) {
        // The last remaining row is cleared instead of removed
        boolean notEmpty = this.rows.size() > 1;
        if (notEmpty) {
            for (Component component : row.getComponents()) {
                this.container.remove(component);
            }
            this.rows.remove(row);
            refresh();
        } else {
            row.clear();
        }
    }

    private void refresh() {
        this.container.invalidate();
        this.container.revalidate();
        this.container.repaint();
    }

    public List<SourceRow> getRows() {
        // Returns a copy, so callers can't change the tracked rows. Its order is the list order
        // described in addRow.
        return new ArrayList<SourceRow>(this.rows);
    }
}
