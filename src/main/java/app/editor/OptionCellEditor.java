package app.editor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.text.html.Option;

/**
 * Edits the label of an option in the select dialog's table; the cell keeps the option itself.
 */
public final class OptionCellEditor extends DefaultCellEditor {

    private Option option;

    public OptionCellEditor() {
        super(ComponentFactory.newTextField());
        // One click starts editing, instead of the two a text field cell editor needs by default.
        setClickCountToStart(1);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value must be an Option. Only its label goes to the text field.
        option = (Option) value;
        return super.getTableCellEditorComponent(table, option.getLabel(), isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        // The Option is changed in place and returned, so the cell keeps the same object.
        option.setLabel((String) super.getCellEditorValue());
        return option;
    }
}
