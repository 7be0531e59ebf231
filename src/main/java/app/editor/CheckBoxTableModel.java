package app.editor;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.Option;

/**
 * The option table of the select dialog: an option, its selected flag and its value in each row.
 * Unless the multiple check box is on, marking one option clears the marks of the others.
 */
public final class CheckBoxTableModel extends DefaultTableModel {

    private final JCheckBox multiple;

    /**
     * The multiple check box is read on every edit, so switching it takes effect at once.
     */
    public CheckBoxTableModel(Vector data, Vector columnNames, JCheckBox multiple) {
        super(data, columnNames);
        this.multiple = multiple;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean in column 1 makes the table show a check box there.
        switch (column) {
            case 0:
                return Option.class;
            case 1:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only a true in the selected column clears the others, and only while single choice is
        // on.
        if (column == 1 && Boolean.TRUE.equals(value) && !multiple.isSelected()) {
            for (int i = 0; i < getRowCount(); i++) {
                if (i != row && Boolean.TRUE.equals(getValueAt(i, 1))) {
                    // super sets the value directly, without running this rule again.
                    super.setValueAt(Boolean.FALSE, i, 1);
                }
            }
        }
        // The new value is set after the others are cleared; a false, or an edit to another
        // column, is set as given.
        super.setValueAt(value, row, column);
    }
}
