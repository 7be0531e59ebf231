/*
 * Adds components to a GridBagLayout container as form rows by editing one shared
 * GridBagConstraints before each add. The methods change the caller's constraints in place, and
 * all but addPaddedComponent leave their changes behind. So fill, weightx, anchor, gridx or insets
 * set by one call carry into the next add unless a later call overrides them, and call order
 * matters. Field rows end with REMAINDER while label cells span one column, so a label call
 * followed by a row call puts label and field on one line.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class LayoutHelper {

    /**
     * Initialise gbc with the constraints for a row and add the field.
     */
    public static void addFieldRow(GridBagConstraints gbc, Container container, Component field) {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        container.add(field, gbc);
    }

    public static void addIndentedRow(GridBagConstraints gbc, Container container, Component field) {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        container.add(field, gbc);
    }

    public static void addWideRow(GridBagConstraints gbc, Container container, Component field) {
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        container.add(field, gbc);
    }

    public static void addLabelCell(GridBagConstraints gbc, Container container, Component labelComp) {
        // A width of 1 keeps the label in its own cell so the next REMAINDER call lands on the
        // same row. fill NONE undoes any HORIZONTAL left behind by an earlier wide row.
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        container.add(labelComp, gbc);
    }

    public static void addWeightedRow(GridBagConstraints gbc, Container container, Component field) {
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        container.add(field, gbc);
    }

    public static void addInlineLabel(GridBagConstraints gbc, JLabel label, Container container) {
        // Pins the label to column 1 across two columns. gridx is not reset afterwards, so later
        // adds that use these constraints also start at column 1.
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.insets.right = 8;
        gbc.weightx = 1.0;
        container.add(label, gbc);
    }

    public static void addLabeledPair(GridBagConstraints gbc, Container container, JLabel label, JComponent field) {
        addLabelCell(gbc, container, label);
        addWideRow(gbc, container, field);
    }

    public static void addComponentRow(GridBagConstraints gbc, Container container, JComponent field) {
        gbc.insets.top = 10;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        // Top 10 and bottom 20 become 5 and 15 after padding.
        gbc.anchor = GridBagConstraints.LINE_END;
        LayoutHelper.addPaddedComponent(container, field, gbc);
    }

    /**
     * Adds the field with all insets reduced by 5, then puts back a copy of the previous insets.
     */
    public static void addPaddedComponent(Container container, JComponent field, GridBagConstraints c) {
        Insets insets = c.insets;
        // The clone keeps the caller's original values, because the shrinking below edits the
        // Insets object that c holds directly.
        Insets originalInsets = (Insets) c.insets.clone();
        // Each side shrinks by 5 but never below 0. For example, left 0 stays 0 and top 10 becomes
        // 5.
        insets.bottom = Math.max(0, insets.bottom - 5);
        insets.left = Math.max(0, insets.left - 5);
        insets.right = Math.max(0, insets.right - 5);
        insets.top = Math.max(0, insets.top - 5);
        container.add(field, c);
        // Putting the clone back means the caller's next add sees the old insets. The added
        // component keeps the reduced ones, since GridBagLayout stores its own copy of the
        // constraints.
        c.insets = originalInsets;
    }
}
