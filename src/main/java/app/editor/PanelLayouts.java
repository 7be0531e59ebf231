package app.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Layout helpers for panels.
 */
public final class PanelLayouts {

  /**
   * Layout of panels which have a checkbox,
   * text field and a button.
   *
   * @param rowPane        the panel to layout.
   * @param checkBox       the checkBox.
   * @param textField      the textField.
   * @param removeButton   the button.
   */
  static void layoutCheckRow(JPanel rowPane, JCheckBox checkBox, JTextField textField, JButton removeButton) {
    rowPane.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.LINE_START;

    // The checkbox is added with the default constraints before any constraint is changed.
    rowPane.add(checkBox, constraints);
    constraints.gridx = 0;
    // RELATIVE marks the text field as the next-to-last component in its row.
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.weightx = 0.4;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets.top = 8;
    constraints.insets.left = 8;
    rowPane.add(textField, constraints);
    // The button goes on row 1, under the text field, with no stretch or weight.
    constraints.gridx = GridBagConstraints.RELATIVE;
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.weightx = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    rowPane.add(removeButton, constraints);
  }

}
