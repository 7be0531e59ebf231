/*
 * A modal-style attribute dialog for the name, size, value and tabindex of a form field, each
 * edited in a text field. The constructor adds a value label and field row, then hands the
 * attribute map to the inherited initialize. populate copies the existing entries into the fields,
 * and collectValues writes them back into that same map and returns it.
 */
package app.editor;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class InputDialog extends AbstractAttributeDialog {
    private final JLabel valueLabel = ComponentFactory.newLabel(Messages.getString(1275));

    private JTextField valueField = ComponentFactory.newTextField();

    public InputDialog(Frame owner, Map<Object, Object> attrs, String title) {
        super(owner, title);
        InputDialog dialog = this;
        setupLayout();
        // The label takes one grid cell at its natural width, and each inset is reset because the
        // constraints object carries values from earlier rows.
        dialog.layoutConstraints.gridwidth = 1;
        dialog.layoutConstraints.fill = GridBagConstraints.NONE;
        dialog.layoutConstraints.insets.top = 8;
        dialog.layoutConstraints.insets.left = 20;
        dialog.layoutConstraints.insets.right = 0;
        dialog.getContentPane().add(this.valueLabel, dialog.layoutConstraints);
        // REMAINDER ends the row after the field, so the field stretches across the rest of the
        // row.
        dialog.layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
        dialog.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        dialog.layoutConstraints.insets.left = 8;
        dialog.layoutConstraints.insets.right = 20;
        dialog.getContentPane().add(this.valueField, dialog.layoutConstraints);
        initialize(attrs, dialog.layoutConstraints);
    }

    @Override
    protected final void populate(Map<Object, Object> src) {
        loadField(this.attributes, HTML.Attribute.NAME, this.topField);
        loadField(this.attributes, HTML.Attribute.SIZE, this.firstField);
        loadField(this.attributes, HTML.Attribute.VALUE, this.valueField);
        loadField(this.attributes, "tabindex", this.secondField);
    }

    /**
     * Leaves the field as it is when the key is absent or maps to null, so the field keeps
     * whatever text it already had.
     */
    private static void loadField(Map<Object, Object> src, Object id, JTextField dest) {
        if (src.get(id) != null)
            dest.setText(src.get(id).toString());
    }

    public final Map<Object, Object> collectValues() {
        storeField(this.attributes, HTML.Attribute.NAME, this.topField);
        storeField(this.attributes, HTML.Attribute.SIZE, this.firstField);
        storeField(this.attributes, HTML.Attribute.VALUE, this.valueField);
        storeField(this.attributes, "tabindex", this.secondField);
        return this.attributes;
    }

    /**
     * An empty field puts null under the key instead of an empty string, so an empty attribute is
     * never written out as a blank value.
     */
    private static void storeField(Map<Object, Object> dest, Object id, JTextField src) {
        String value;
        if ((value = src.getText()).isEmpty())
            dest.put(id, null);
        else
            dest.put(id, value);
    }
}
