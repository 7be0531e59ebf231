/*
 * Assembles a SizeControl: building the control chains focus from previousTabComponent through the
 * three widgets to nextTabComponent, and binding the check box afterwards makes each click enable
 * or disable the field and unit box.
 */
package app.editor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public final class SizeControlFactory
{

    public static SizeControl createSizeControl(JCheckBox checkBox, JTextField textField, JComboBox unitBox,
                                                String attributeName,
                                                JComponent previousTabComponent, JComponent nextTabComponent)
    {
        final SizeControlWidgets widgets = new SizeControlWidgets(checkBox, textField, unitBox);

        final SizeControl sizeControl = new SizeControl(widgets, attributeName, previousTabComponent, nextTabComponent);
        sizeControl.widgets.bindCheckBox();

        return sizeControl;
    }

}
