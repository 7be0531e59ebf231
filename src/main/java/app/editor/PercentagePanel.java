/*
 * A panel for entering an optional size as either pixels or a percentage. A check box switches the
 * numeric field and both unit radio buttons on or off together. getValue and setValue convert
 * between the widgets and a string that ends in "%" for percentages. A null string means the
 * option is unchecked.
 */
package app.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class PercentagePanel extends JPanel {
    private final JCheckBox enableCheckBox;
    private final JTextField valueField;
    private final JRadioButton percentRadio;
    private final JRadioButton pixelRadio;

    public PercentagePanel(String finalLabel) {
        this.enableCheckBox = ComponentFactory.newCheckBox(finalLabel);
        this.valueField = ComponentFactory.newTextField(5);
        // The numeric document limits what can be typed into the field.
        this.valueField.setDocument(new NumericDocument());
        Dimension minimumSize = this.valueField.getMinimumSize();
        // Only the minimum width is raised to 70, so the field stays readable when the layout gets
        // tight; the height keeps its default.
        this.valueField.setMinimumSize(new Dimension(70, minimumSize.height));
        this.pixelRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(87));
        // Pixels are the unit selected by default; the button group keeps exactly one of the two
        // radios selected.
        this.pixelRadio.setSelected(true);
        this.percentRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(86));
        this.enableCheckBox.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent actionEvent) {
                updateEnabledState();
            }
        });
        PercentagePanel panel = this;
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(panel.pixelRadio);
        buttonGroup.add(panel.percentRadio);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        // The checkbox fills its row, the field spans the remaining rows, and the pixel radio ends
        // its row with the percent radio below it at column 1.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.right = 4;
        panel.add(panel.enableCheckBox, constraints);
        constraints.gridwidth = 1;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.right = 0;
        panel.add(panel.valueField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.insets.left = 4;
        panel.add(panel.pixelRadio, constraints);
        constraints.gridx = 1;
        constraints.gridwidth = 1;
        panel.add(this.percentRadio, constraints);
        // Applies the initial unchecked state, so the field and radios start disabled.
        this.updateEnabledState();
    }

    /**
     * With the box checked, text "50" gives "50" in pixel mode or "50%" in percent mode; with it
     * unchecked the result is null whatever the field holds.
     */
    public final String getValue() {
        if (this.enableCheckBox.isSelected()) {
            String value = this.valueField.getText();
            if (this.percentRadio.isSelected()) {
                value = value + "%";
            }

            return value;
        } else {
            return null;
        }
    }

    public final void setValue(String value) {
        // Resetting to pixels first means a value without "%" always ends in pixel mode, even if
        // percent was chosen before.
        this.pixelRadio.setSelected(true);
        if (value == null) {
            this.enableCheckBox.setSelected(false);
        } else {
            this.enableCheckBox.setSelected(true);
            value = value.trim();
            // " 25% " is trimmed, selects percent and puts "25" in the field; a null value
            // unchecks the box but leaves the old field text in place.
            if (value.endsWith("%")) {
                this.percentRadio.setSelected(true);
                value = value.substring(0, value.length() - 1);
            }

            this.valueField.setText(value);
        }

        this.updateEnabledState();
    }

    /**
     * Keeps the field and both radios enabled exactly when the check box is ticked; it runs after
     * construction, each check box click and each setValue.
     */
    private void updateEnabledState() {
        boolean enabled = this.enableCheckBox.isSelected();
        this.valueField.setEnabled(enabled);
        this.percentRadio.setEnabled(enabled);
        this.pixelRadio.setEnabled(enabled);
    }
}
