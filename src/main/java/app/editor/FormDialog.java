/*
 * Dialog for an HTML form's name, action, enctype, method and target. The name uses PanelDialog's
 * inputField. Each combo box starts with a placeholder entry and then fixed values. The
 * constructor lays out the rows and preselects values from the given map. getAttributes builds a
 * new map rather than changing the input. It leaves out blank text and placeholder choices, so a
 * key is absent instead of mapped to an empty value.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class FormDialog extends PanelDialog {

    private final JLabel enctypeLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1270));
    private final JLabel methodLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1269));
    private final JLabel targetLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1268));

    private final JTextField actionField = ComponentFactory.newTextField();
    private final JComboBox enctypeBox = ComponentFactory.newComboBox();

    private final JComboBox methodBox = ComponentFactory.newComboBox();
    private final JComboBox targetBox = ComponentFactory.newComboBox();

    public FormDialog(Frame frame, Map<Object, Object> attributes) {
        super(frame, ResourceStrings.getString(1265));
        FormDialog dialog = this;
        dialog.setResizable(false);
        // Added first, the placeholder becomes each box's initial selection, and putComboAttribute
        // treats it as "no value".
        dialog.methodBox.addItem(ResourceStrings.getString(51));
        dialog.methodBox.addItem("GET");
        dialog.methodBox.addItem("POST");
        dialog.enctypeBox.addItem(ResourceStrings.getString(51));
        dialog.enctypeBox.addItem("application/x-www-form-urlencoded");
        dialog.enctypeBox.addItem("multipart/form-data");
        dialog.targetBox.addItem(ResourceStrings.getString(51));
        dialog.targetBox.addItem("_self");
        dialog.targetBox.addItem("_blank");
        dialog.targetBox.addItem("_parent");
        dialog.targetBox.addItem("_top");
        // Set before layoutComponents; bottomLabel then labels the action field row added just
        // after.
        dialog.bottomLabel.setText(ResourceStrings.getString(1271));
        dialog.layoutComponents();
        final Container contentPane = dialog.getContentPane();
        // layoutComponents left a single-cell state beside bottomLabel, so this row completes the
        // action line.
        LayoutHelper.addWideRow(dialog.layoutConstraints, contentPane, dialog.actionField);
        LayoutHelper.addLabeledPair(dialog.layoutConstraints, contentPane, dialog.enctypeLabel,
                dialog.enctypeBox);
        LayoutHelper.addLabeledPair(dialog.layoutConstraints, contentPane, dialog.methodLabel,
                dialog.methodBox);
        LayoutHelper.addLabeledPair(dialog.layoutConstraints, contentPane, dialog.targetLabel,
                dialog.targetBox);
        LayoutHelper.addComponentRow(dialog.layoutConstraints, contentPane, dialog.getButtonPanel());
        ComponentSetup.packAndCenter(dialog);
        if (attributes.containsKey(HTML.Attribute.NAME)) {
            dialog.inputField.setText(attributes.get(HTML.Attribute.NAME)
                    .toString());
        }
        if (attributes.containsKey(HTML.Attribute.ACTION)) {
            dialog.actionField.setText(attributes.get(HTML.Attribute.ACTION)
                    .toString());
        }
        // Upper-cased to match the listed items; for example "post" selects "POST". A value not in
        // the list, such as "put", leaves the placeholder selected, because a non-editable
        // JComboBox ignores unknown items.
        if (attributes.containsKey(HTML.Attribute.METHOD)) {
            dialog.methodBox.setSelectedItem(attributes.get(HTML.Attribute.METHOD)
                    .toString().toUpperCase());
        }
        // Lower-cased to match the listed items; for example "Multipart/Form-Data" selects
        // "multipart/form-data".
        if (attributes.containsKey(HTML.Attribute.ENCTYPE)) {
            dialog.enctypeBox.setSelectedItem(attributes.get(HTML.Attribute.ENCTYPE)
                    .toString().toLowerCase());
        }
        // Same lower-casing, so "_Blank" selects "_blank".
        if (attributes.containsKey(HTML.Attribute.TARGET)) {
            dialog.targetBox.setSelectedItem(attributes.get(HTML.Attribute.TARGET)
                    .toString().toLowerCase());
        }
    }

    public final Map<Object, Object> getAttributes() {
        HashMap map;
        putTextAttribute(map = new HashMap(), inputField, HTML.Attribute.NAME);
        putTextAttribute(map, actionField, HTML.Attribute.ACTION);
        putComboAttribute(map, targetBox, HTML.Attribute.TARGET);
        putComboAttribute(map, methodBox, HTML.Attribute.METHOD);
        putComboAttribute(map, enctypeBox, HTML.Attribute.ENCTYPE);
        return map;
    }

    /**
     * An empty field puts nothing, so the attribute is missing from the result.
     */
    private static void putTextAttribute(Map<Object, Object> map, JTextField textField, HTML.Attribute attribute) {
        String string = textField.getText();
        if (string.isEmpty() ) {
             return;
        }
        map.put(attribute, string);
    }

    /**
     * Every box always holds at least the placeholder, so getSelectedItem has a value here.
     * Matching is by string equality with the same resource text.
     */
    private static void putComboAttribute(Map<Object, Object> attributes, JComboBox comboBox, Object key) {
        String string = comboBox.getSelectedItem().toString();
        if (string.equals(ResourceStrings.getString(51))) {
            return;
        }
        attributes.put(key, string);
    }

}
