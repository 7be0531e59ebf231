/*
 * Dialog for a button's name, value and tabindex. It adds a value row between the name row and the
 * tabindex row.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

public final class ButtonDialog extends AttributeDialog {

    public ButtonDialog(Frame frame, Map<Object, Object> attributes, String string) {
        super(frame, string);
        ButtonDialog dialog = this;
        // Order matters: the name row, then the value row, then populate appends tabindex and
        // buttons.
        layoutFields(layoutConstraints);
        final Container contentPane = dialog.getContentPane();
        LayoutHelper.addLabelCell(dialog.layoutConstraints, contentPane, dialog.valueLabel);
        LayoutHelper.addWideRow(dialog.layoutConstraints, contentPane, dialog.valueField);
        dialog.populate(attributes);
    }

    /**
     * Returns the same map passed to the constructor, updated from the fields.
     */
    public final Map<Object, Object> getAttributes() {
        writeAttributes();
        return attributes;
    }

}
