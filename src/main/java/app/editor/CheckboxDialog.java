/*
 * Dialog for a checkbox control: name, value and tabindex plus a checked flag. The flag is loaded
 * from and written to the CHECKED attribute.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.text.html.HTML;

public final class CheckboxDialog extends AttributeDialog {

    // components
    private final JLabel checkboxLabel = ComponentFactory.newLabel(ResourceStrings.getString(1285));
    private final JCheckBox checkBox = ComponentFactory.newCheckBox();

    public CheckboxDialog(Frame frame, Map<Object, Object> attributes, String string) {
        super(frame, string);
        CheckboxDialog dialog = this;
        layoutFields(layoutConstraints);
        final Container contentPane = dialog.getContentPane();
        // Undoes the REMAINDER/HORIZONTAL state left by layoutFields so the value label gets its
        // own left cell with an 8 pixel top gap and no right inset.
        dialog.layoutConstraints.gridwidth = 1;
        dialog.layoutConstraints.fill = GridBagConstraints.NONE;
        dialog.layoutConstraints.insets.top = 8;
        dialog.layoutConstraints.insets.left = 20;
        dialog.layoutConstraints.insets.right = 0;
        contentPane.add(dialog.valueLabel, dialog.layoutConstraints);
        LayoutHelper.addWideRow(dialog.layoutConstraints, contentPane, dialog.valueField);
        LayoutHelper.addLabelCell(dialog.layoutConstraints, contentPane, dialog.checkboxLabel);
        LayoutHelper.addWideRow(dialog.layoutConstraints, contentPane, dialog.checkBox);
        dialog.populate(attributes);
        // The box follows the presence of the key, whatever value it maps to.
        if (attributes.containsKey(HTML.Attribute.CHECKED)) {
            dialog.checkBox.setSelected(true);
        }
    }

    public final Map<Object, Object> getAttributes() {
        writeAttributes();
        // set checked attribute
        if (checkBox.isSelected()) {
            attributes.put(HTML.Attribute.CHECKED, "checked");
        } else {
            attributes.put(HTML.Attribute.CHECKED, null);
        }
        return attributes;
    }

}
