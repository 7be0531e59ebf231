/*
 * Dialog for a text input's name, size and tabindex, mapped to topField, firstField and
 * secondField. The constructor runs setupLayout, then initialize, which calls populate to copy
 * existing values into the fields.
 */
package app.editor;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class TextInputDialog extends AbstractAttributeDialog {

    public TextInputDialog(Frame frame, Map<Object, Object> attributes) {
        super(frame, ResourceStrings.getString(1279));
        TextInputDialog dialog = this;
        setupLayout();
        dialog.initialize(attributes, dialog.layoutConstraints);
    }

    @Override
    protected final void populate(Map<Object, Object> attributes) {
        bindText(attributes, HTML.Attribute.NAME, topField);
        bindText(attributes, HTML.Attribute.SIZE, firstField);
        bindText(attributes, "tabindex", secondField);
    }

    /**
     * Only non-null values are copied; an absent key or a null value leaves the field unchanged.
     */
    private static void bindText(Map<Object, Object> attributes, Object key, final JTextField field) {
        Maybe.ofNullable(attributes.get(key)).ifPresent(new ValueConsumer<Object>() {

            @Override
            public final void accept(Object value) {
                field.setText(value.toString());
            }

        });
    }

    /**
     * Writes into the map given to the constructor and returns that same map. An empty tabindex is
     * stored as a null value rather than removed.
     */
    public final Map<Object, Object> getAttributes() {
        AttributeBinder.putNameAttribute(topField, attributes);
        AttributeBinder.putSizeAttribute(firstField, attributes);
        String string = secondField.getText();
        if (string.isEmpty() ) {
             string = null;
        }
        attributes.put("tabindex", string);
        return attributes;
    }

}
