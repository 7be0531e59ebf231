/*
 * A dialog for editing an HTML select element: its name, size, tabindex and multiple flag, plus
 * its options in a three-column table holding the option, a preselected flag and its value. The
 * constructor lays out the components and fills the fields from the attribute map. It then builds
 * the table from the ListModel stored under StyleConstants.ModelAttribute. The add, remove and
 * move buttons edit table rows, and valueChanged enables or disables them according to the
 * selected row. getValues writes the fields back into the same map and rebuilds a new option model
 * from the table rows.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

public class SelectDialog extends JDialog implements PropertyValuesDialog, ListSelectionListener {
    private final JLabel nameLabel = ComponentFactory.newLabel(Messages.getString(1267));

    private final JTextField nameField = ComponentFactory.newTextField();

    private final JLabel sizeLabel = ComponentFactory.newLabel(Messages.getString(72));

    private final JTextField sizeField = ComponentFactory.newTextField();

    private final JLabel tabIndexLabel = ComponentFactory.newLabel(Messages.getString(1277));

    private final JTextField tabIndexField = ComponentFactory.newTextField();

    private final JLabel multipleLabel = ComponentFactory.newLabel(Messages.getString(1288));

    private final JCheckBox multipleCheckBox = ComponentFactory.newCheckBox();

    /**
     * Column 0 holds the Option, column 1 a Boolean preselected flag and column 2 the value
     * string; the listeners and getValues read cells by these fixed indices.
     */
    private final JTable optionTable = ComponentFactory.newTable();

    private final JScrollPane tableScroll = new JScrollPane(this.optionTable);

    private final JButton addButton = ComponentFactory.newButton(Messages.getString(1052) + "...");

    private final JButton removeButton = ComponentFactory.newButton(Messages.getString(844));

    private final JButton moveUpButton = ComponentFactory.newButton(Messages.getString(837));

    private final JButton moveDownButton = ComponentFactory.newButton(Messages.getString(838));

    private final NumericDocument tabIndexDocument = new NumericDocument();

    private final NumericDocument sizeDocument = new NumericDocument();

    /**
     * The caller's map, kept by reference; getValues writes into it, so the caller's map changes
     * even though a read-only view is returned.
     */
    private Map<Object, Object> attributes;

    private static final Log LOG = LogFactory.getLog(SelectDialog.class);

    /**
     * Builds the bottom button row added in the constructor and answers isConfirmed through
     * isAccepted.
     */
    private final DialogButtonPanel controller = new DialogButtonPanel(this);

    public SelectDialog(Frame owner, Map<Object, Object> attrs) {
        super(owner, Messages.getString(1287));
        final SelectDialog dialog = this;
        this.attributes = attrs;
        dialog.setResizable(false);
        dialog.setModal(true);
        // The preferred height is zero, so the height the scroll pane gets comes from the four
        // button rows it spans.
        dialog.tableScroll.setPreferredSize(new Dimension(300, 0));
        dialog.tabIndexField.setDocument(this.tabIndexDocument);
        dialog.sizeField.setDocument(this.sizeDocument);
        dialog.optionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Enabling cell selection turns on both row and column selection; turning column selection
        // off again leaves whole-row selection, which getSelectedRow in the listeners relies on.
        dialog.optionTable.setCellSelectionEnabled(true);
        dialog.optionTable.setColumnSelectionAllowed(false);
        dialog.removeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e2) {
                // A cell edit in progress is committed first so the typed text reaches the model
                // before rows are removed or shifted.
                if (dialog.optionTable.isEditing())
                    dialog.optionTable.getCellEditor().stopCellEditing();
                int old = dialog.optionTable.getSelectedRow();
                ((DefaultTableModel)dialog.optionTable.getModel()).removeRow(dialog.optionTable.getSelectedRow());
                // Keeps the selection at the same index, or on the new last row. Example: with
                // four rows and row 3 removed, old is 3 and the count is 3, so row 2 is selected.
                // Removing the only row gives min(0, -1) = -1, so nothing is selected.
                int next;
                if ((next = Math.min(old, dialog.optionTable.getRowCount() - 1)) >= 0)
                    dialog.optionTable.changeSelection(next, 0, false, false);
            }
        });
        // The remove and move buttons start disabled, because no row is selected until
        // valueChanged reports one.
        dialog.removeButton.setEnabled(false);
        dialog.moveUpButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e2) {
                if (dialog.optionTable.isEditing())
                    dialog.optionTable.getCellEditor().stopCellEditing();
                ((DefaultTableModel)dialog.optionTable.getModel()).moveRow(dialog.optionTable.getSelectedRow(), dialog.optionTable.getSelectedRow(), dialog.optionTable
                        .getSelectedRow() - 1);
                // The model move leaves the selected index where it was, so the selection is
                // stepped up by one to stay on the moved option.
                dialog.optionTable.changeSelection(dialog.optionTable.getSelectedRow() - 1, dialog.optionTable.getSelectedColumn(), false, false);
            }
        });
        dialog.moveUpButton.setEnabled(false);
        dialog.moveDownButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e2) {
                if (dialog.optionTable.isEditing())
                    dialog.optionTable.getCellEditor().stopCellEditing();
                ((DefaultTableModel)dialog.optionTable.getModel()).moveRow(dialog.optionTable.getSelectedRow(), dialog.optionTable.getSelectedRow(), dialog.optionTable
                        .getSelectedRow() + 1);
                // The selection is stepped down by one to follow the moved row; the button is
                // disabled on the last row, so r + 1 stays in range.
                dialog.optionTable.changeSelection(dialog.optionTable.getSelectedRow() + 1, dialog.optionTable.getSelectedColumn(), false, false);
            }
        });
        dialog.moveDownButton.setEnabled(false);
        dialog.addButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e2) {
                if (dialog.optionTable.isEditing()) {
                    dialog.optionTable.getCellEditor().stopCellEditing();
                }
                // A new row holds an option with an empty label, an unchecked preselected flag and
                // an empty value, matching the three columns.
                Option newOption = new Option(new AttributeSetImpl());
                newOption.setLabel("");
                Vector<Object> vec = new Vector(3);
                vec.add(newOption);
                vec.add(Boolean.valueOf(false));
                vec.add("");
                ((DefaultTableModel)dialog.optionTable.getModel()).addRow(vec);
                // Selecting the appended last row lets valueChanged enable remove and move up for
                // it.
                dialog.optionTable.changeSelection(dialog.optionTable.getRowCount() - 1, 0, false, false);
            }
        });
        dialog.multipleCheckBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                if (!dialog.multipleCheckBox.isSelected()) {
                    CheckBoxTableModel tableModel = (CheckBoxTableModel)dialog.optionTable.getModel();
                    if (dialog.optionTable.isEditing())
                        dialog.optionTable.getCellEditor().stopCellEditing();
                    // Counting first means a single checked option survives unchecking multiple;
                    // with two or more checked, every flag is cleared rather than trimmed to one.
                    int numSelected = 0;
                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                        if (((Boolean)tableModel.getValueAt(i, 1)).booleanValue())
                            numSelected++;
                    }
                    // a single-choice list may keep at most one preselected option
                    if (numSelected > 1)
                        for (int i = 0; i < tableModel.getRowCount(); i++)
                            tableModel.setValueAt(Boolean.valueOf(false), i, 1);
                }
            }
        });
        // The multiple label and checkbox sit side by side with no flow gaps, separated only by an
        // 8-pixel strut.
        JPanel multiRow = new JPanel();
        multiRow.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        multiRow.add(dialog.multipleLabel);
        multiRow.add(Box.createHorizontalStrut(8));
        multiRow.add(dialog.multipleCheckBox);
        this.sizeField.setColumns(3);
        this.tabIndexField.setColumns(3);
        this.nameField.setColumns(3);
        Container content = dialog.getContentPane();
        content.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        content.add(dialog.nameLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 8;
        constraints.insets.right = 20;
        content.add(dialog.nameField, constraints);
        // The table spans two columns and four rows; each of the four buttons added next ends one
        // of those rows to its right.
        constraints.gridwidth = 2;
        constraints.gridheight = 4;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets.top = 8;
        constraints.insets.left = 20;
        content.add(dialog.tableScroll, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 8;
        content.add(dialog.addButton, constraints);
        content.add(dialog.removeButton, constraints);
        content.add(dialog.moveUpButton, constraints);
        content.add(dialog.moveDownButton, constraints);
        // The size and tab index rows each pair a one-cell label with a field that fills the rest
        // of the row.
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        content.add(dialog.sizeLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets.left = 8;
        constraints.insets.right = 20;
        content.add(dialog.sizeField, constraints);
        constraints.gridwidth = 1;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        content.add(dialog.tabIndexLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets.left = 8;
        constraints.insets.right = 20;
        content.add(dialog.tabIndexField, constraints);
        constraints.insets.left = 20;
        content.add(multiRow, constraints);
        LayoutHelper.addComponentRow(constraints, content, this.controller.buildDefaultPanel());
        ComponentSetup.packAndCenter(dialog);
        // Only keys present in attrs fill fields; MULTIPLE checks the box by its presence alone,
        // whatever value it maps to.
        if (attrs.containsKey(HTML.Attribute.NAME))
            dialog.nameField.setText(attrs.get(HTML.Attribute.NAME).toString());
        if (attrs.containsKey(HTML.Attribute.SIZE))
            dialog.sizeField.setText(attrs.get(HTML.Attribute.SIZE).toString());
        if (attrs.containsKey(HTML.Attribute.MULTIPLE))
            dialog.multipleCheckBox.setSelected(true);
        if (attrs.containsKey("tabindex"))
            dialog.tabIndexField.setText(attrs.get("tabindex").toString());
        // attrs must hold a ListModel under ModelAttribute whose elements are Option objects,
        // since buildTableModel casts each element.
        dialog.optionTable.setModel(buildTableModel((ListModel)attrs.get(StyleConstants.ModelAttribute)));
        OptionCellEditor editor = new OptionCellEditor();
        // An editor component is made for a throwaway Option only to read its preferred height,
        // which becomes the row height so the editor fits inside a row.
        Component cellEditorComp = editor.getTableCellEditorComponent(dialog.optionTable, new Option(new AttributeSetImpl()), false, 1, 1);
        dialog.optionTable.setRowHeight(cellEditorComp.getPreferredSize().height);
        dialog.optionTable.setDefaultEditor(Option.class, editor);
        ((DefaultCellEditor)dialog.optionTable.getDefaultEditor(Object.class)).setClickCountToStart(1);
        // From here on every selection change runs valueChanged to update the buttons.
        dialog.optionTable.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    public final Map<Object, Object> getValues() {
        // Name, size, multiple and tabindex are written into the shared map first; the option
        // model is then rebuilt from the table.
        AttributeBinder.putNameAttribute(this.nameField, this.attributes);
        AttributeBinder.putSizeAttribute(this.sizeField, this.attributes);
        // A checked box stores MULTIPLE as an empty string and an unchecked one stores null.
        if (this.multipleCheckBox.isSelected())
            this.attributes.put(HTML.Attribute.MULTIPLE, "");
        else
            this.attributes.put(HTML.Attribute.MULTIPLE, null);
        AttributeBinder.putFieldValue(this.attributes, "tabindex", this.tabIndexField);
        CheckBoxTableModel tableModel = (CheckBoxTableModel)this.optionTable.getModel();
        // A pending cell edit is committed so the rows read below hold the latest text.
        if (this.optionTable.isEditing())
            this.optionTable.getCellEditor().stopCellEditing();
        AbstractListModel optionModel;
        // Size defaults to 1 when the field is empty or not a number. Example: "3" gives 3, which
        // picks a list model; an empty field gives 1, which picks a combo model unless multiple is
        // checked.
        int size = 1;
        String sizeString = this.sizeField.getText();
        if (!sizeString.isEmpty())
            try {
                size = Integer.parseInt(sizeString);
            } catch (NumberFormatException e) {
                LOG.debug("Invalid size.  Defaulting to 1.");
            }
        // a list box for multiple selection or a visible size above one, otherwise a drop-down
        if (this.multipleCheckBox.isSelected() || size > 1) {
            optionModel = new OptionSelectionModel();
        } else {
            optionModel = createComboBoxModel();
        }
        this.attributes.put(StyleConstants.ModelAttribute, optionModel);
        // Each row becomes a new Option built from a copy of the row option's attributes, with
        // SELECTED set or removed by column 1 and VALUE set from column 2.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Option option = (Option)tableModel.getValueAt(i, 0);
            MutableAttributeSet copy = AttributeCopier.copy(option.getAttributes());
            if (((Boolean)tableModel.getValueAt(i, 1)).booleanValue()) {
                copy.addAttribute(HTML.Attribute.SELECTED, "selected");
            } else {
                copy.removeAttribute(HTML.Attribute.SELECTED);
            }
            String value = tableModel.getValueAt(i, 2).toString();
            // An empty value removes VALUE instead of storing an empty one, matching how
            // buildTableModel shows a missing VALUE as an empty cell.
            if ("".equalsIgnoreCase(value)) {
                copy.removeAttribute(HTML.Attribute.VALUE);
            } else {
                copy.addAttribute(HTML.Attribute.VALUE, value);
            }
            Option newOption = new Option(copy);
            newOption.setLabel(option.getLabel());
            // Options are appended in row order, so row i is list index i and
            // addSelectionInterval(i, i) marks exactly that option.
            if (this.attributes.get(StyleConstants.ModelAttribute) instanceof DefaultListModel) {
                ((DefaultListModel<Option>)optionModel).addElement(newOption);
                if (newOption.isSelected())
                    ((ListSelectionModel)optionModel).addSelectionInterval(i, i);
                continue;
            }
            // A combo model keeps one selected item, so when several rows are checked the last one
            // checked wins.
            if (this.attributes.get(StyleConstants.ModelAttribute) instanceof DefaultComboBoxModel) {
                ((MutableComboBoxModel<Option>)optionModel).addElement(newOption);
                if (newOption.isSelected())
                    ((ComboBoxModel<Option>)optionModel).setSelectedItem(newOption);
                continue;
            }
            LOG.error("Unable to add OPTION to SELECT model.");
        }
        // The view is read-only, but the entries it shows are the ones written into the caller's
        // map above.
        return Collections.unmodifiableMap(this.attributes);
    }

    /**
     * The model class is created by name through ClassLoaders.getConstructor; any exception is
     * logged and null is returned.
     */
    private static AbstractListModel createComboBoxModel() {
        DefaultComboBoxModel model = null;
        try {
            model = (DefaultComboBoxModel)ClassLoaders.getConstructor("javax.swing.text.html.OptionComboBoxModel").newInstance();
        } catch (Exception e) {
            LOG.error("Unable to create ComboBoxModel for option element", e);
        }
        return model;
    }

    /**
     * Builds one row per option: the Option itself, its selected flag, and its value, or an empty
     * string when it has no VALUE attribute.
     */
    private TableModel buildTableModel(ListModel optionModel) {
        Vector<String> columnNames = new Vector(3);
        columnNames.add("Choice");
        columnNames.add("Selected");
        columnNames.add("Value");
        Vector<Vector> data = new Vector(optionModel.getSize());
        for (int i = 0; i < optionModel.getSize(); i++) {
            Vector<Object> row = new Vector(3);
            Option current = (Option)optionModel.getElementAt(i);
            row.add(current);
            row.add(Boolean.valueOf(current.isSelected()));
            if (current.getAttributes().getAttribute(HTML.Attribute.VALUE) == null) {
                row.add("");
            } else {
                row.add(current.getValue());
            }
            data.add(row);
        }
        // The multiple checkbox is passed to the table model along with the rows and column names.
        return new CheckBoxTableModel((Vector)data, (Vector)columnNames, this.multipleCheckBox);
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        int selectedIndex = this.optionTable.getSelectedRow();
        if (selectedIndex == -1) {
            this.removeButton.setEnabled(false);
            this.moveUpButton.setEnabled(false);
            this.moveDownButton.setEnabled(false);
            return;
        }
        this.removeButton.setEnabled(true);
        if (selectedIndex == 0) {
            this.moveUpButton.setEnabled(false);
        } else {
            this.moveUpButton.setEnabled(true);
        }
        if (selectedIndex == this.optionTable.getRowCount() - 1) {
            this.moveDownButton.setEnabled(false);
        } else {
            this.moveDownButton.setEnabled(true);
        }
    }

    @Override
    public final boolean isConfirmed() {
        return this.controller.isAccepted();
    }
}
