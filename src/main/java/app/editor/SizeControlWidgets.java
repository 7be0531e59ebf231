/*
 * Holds the check box, value field and unit box of one size setting, plus the unit names offered.
 * applySpec pushes a parsed SizeSpec into all three widgets. hasMode reads the check box back as a
 * mode number. setControlsEnabled ties the field and unit box to mode 2, and bindCheckBox
 * reapplies it after each click.
 */
package app.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Swing widgets behind a SizeControl. A TriStateCheckBox is treated as tri-state; a plain
 * one maps selected to 2 and unselected to 0.
 */
final class SizeControlWidgets
{
    private final JCheckBox checkBox;
    private final JTextField textField;
    private final JComboBox unitBox;

    /**
     * Starts with px and %. Every applied unit is added for good, so the box keeps offering units
     * seen earlier; as a HashSet, it gives the items no fixed order.
     */
    private final Set<String> units = new HashSet<String>();

    public SizeControlWidgets(JCheckBox checkBox, JTextField textField, JComboBox unitBox)
    {
        this.checkBox = checkBox;
        this.textField = textField;
        this.unitBox = unitBox;
        this.units.add("px");
        this.units.add("%");
    }

    /**
     * Chains next-focus links lhs, checkBox, textField, unitBox, rhs.
     */
    final void linkFocusOrder(JComponent lhs, JComponent rhs)
    {
        lhs.setNextFocusableComponent(checkBox);
        checkBox.setNextFocusableComponent(textField);
        textField.setNextFocusableComponent(unitBox);
        unitBox.setNextFocusableComponent(rhs);
    }

    final void bindCheckBox()
    {
        checkBox.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                boolean specified = isSpecified();
                setControlsEnabled(specified);
            }
        });
    }

    // Modes: 2 = specified, 0 = not specified.
    final void applySpec(SizeSpec spec)
    {
        final int mode = spec.getMode();
        // A plain check box follows only modes 2 and 0; any other mode leaves it as it was.
        if (checkBox instanceof TriStateCheckBox)
        {
            TriStateCheckBox triStateCheckBox = (TriStateCheckBox) checkBox;
            triStateCheckBox.setState(mode);
        }
        else if (2 == mode)
        {
            checkBox.setSelected(true);
        }
        else if (0 == mode)
        {
            checkBox.setSelected(false);
        }

        textField.setText(spec.getValue());

        final String unit = spec.getUnit();
        units.add(unit);

        // The box is refilled from the whole set each time. The spec's unit, which the set now
        // holds, is then selected.
        unitBox.removeAllItems();
        for (Object u : units)
            unitBox.addItem(u);

        unitBox.setSelectedItem(unit);
    }

    final void setControlsEnabled(boolean enabled)
    {
        textField.setEnabled(enabled);
        unitBox.setEnabled(enabled);

        textField.setEditable(enabled);
        // Only enabling resets the background to the look-and-feel text field color; disabling
        // does not touch it.
        if (enabled)
        {
            Color bg = UIManager.getColor("TextField.background");
            textField.setBackground(bg);
        }
    }

    final boolean isSpecified()
    {
        return hasMode(2);
    }

    final boolean hasMode(int mode)
    {
        // Example: a selected plain box reads as 2, so hasMode(2) is true and hasMode(1) can never
        // be true for it.
        int actual = checkBox instanceof TriStateCheckBox
                ? ((TriStateCheckBox) checkBox).getState()
                : checkBox.isSelected() ? 2 : 0;
        return mode == actual;
    }

    public final String getText()
    {
        return textField.getText();
    }

    public final String getUnit()
    {
        return (String) unitBox.getSelectedItem();
    }
}
