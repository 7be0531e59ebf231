/*
 * Dialog for an image's properties. The constructor stores the base URL and attribute map in
 * inherited fields, then builds and lays out the controls for the IMG tag and fills them from that
 * map. getAttributes turns the field contents back into a new map of HTML and CSS attributes,
 * writing "blank" for cleared values. isResized compares the image's own size with the entered
 * size.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ImagePropertiesDialog extends ImagePropertiesDialogBase {

    private final ActionManager actionHandler;
    private final EditorDocument editor;

    public ImagePropertiesDialog(Frame owner, Map<Object, Object> attributes, String baseUrl, ActionManager actionHandler, EditorDocument editor) {
        super(owner);
        this.actionHandler = actionHandler;
        this.editor = editor;
        this.baseUrl = baseUrl;
        this.attributes = attributes;

        try {
            final GridBagConstraints constraints = initializeControls();
            constraints.insets.top = 20;
            layoutWithContent(constraints, this.actionHandler, this.editor, HTML.Tag.IMG);
            loadAttributes();
        }
        catch (final Exception e) {
            // Any failure while building or loading is only logged, so the dialog is still
            // constructed, possibly without its content.
            log.error("Unable to initialise Image Properties Dialog", e);
        }
    }

    public Map<Object, Object> getAttributes() {
        final Map<Object, Object> attributes = new HashMap<Object, Object>(10);
        final String src = srcField.getText();
        // An empty source becomes an empty string, not the "blank" marker that the other cleared
        // fields get.
        attributes.put(HTML.Attribute.SRC, (src.isEmpty()) ? "" : src);
        // Blank off the border
        attributes.put(HTML.Attribute.BORDER, "blank");
        // The border is given as a CSS style instead
        String borderWidth = fieldValue("px solid black", borderField);
        // For example, a border field of 2 gives "2px solid black", 0 gives "0" and an empty field
        // gives "blank".
        attributes.put(CSS.Attribute.BORDER, borderWidth);

        putSpacing(attributes, HTML.Attribute.HSPACE, CSS.Attribute.PADDING_LEFT, CSS.Attribute.PADDING_RIGHT, horizSpaceField);
        putSpacing(attributes, HTML.Attribute.VSPACE, CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_BOTTOM, vertSpaceField);

        putAttribute(attributes, HTML.Attribute.ALT, altField.getText());
        putAttribute(attributes, HTML.Attribute.TITLE, titleField.getText());

        // Height and width from the size chooser are written only when keep-ratio is set;
        // otherwise both are set to "blank".
        if (sizeChooser.isKeepRatio()) {
            putAttribute(attributes, HTML.Attribute.HEIGHT, String.valueOf(sizeChooser.getHeight()));
            putAttribute(attributes, HTML.Attribute.WIDTH, String.valueOf(sizeChooser.getWidth()));
        }
        else {
            attributes.put(HTML.Attribute.HEIGHT, "blank");
            attributes.put(HTML.Attribute.WIDTH, "blank");
        }

        // The selected combo item must be a ClassItem; a null class name is stored as "blank".
        String clazz = ((ClassItem) classCombo.getModel().getSelectedItem()).getClassName();
        attributes.put(HTML.Attribute.CLASS, (clazz == null) ? "blank" : clazz);

        applyAlignment(attributes);

        return attributes;
    }

    private static void putAttribute(Map<Object, Object> attributes, HTML.Attribute attr, String value) {
        attributes.put(attr, (value.isEmpty()) ? "blank" : value);
    }

    private static void putSpacing(Map<Object, Object> attributes, HTML.Attribute attr,
                            CSS.Attribute firstSide, CSS.Attribute secondSide, JTextField field) {
        attributes.put(attr, "blank");

        // The spacing is expressed as the same padding on both given sides
        String value = fieldValue("px", field);
        // For example, a field of 5 puts "5px" on both sides, while the HSPACE or VSPACE attribute
        // itself is always set to "blank".
        attributes.put(firstSide, value);
        attributes.put(secondSide, value);
    }

    private static String fieldValue(String scale, JTextField horizSpaceField) {
        String value = horizSpaceField.getText();
        // Empty text yields "blank", exactly "0" stays without a unit, and any other text gets the
        // suffix appended unchecked, so "abc" becomes "abcpx".
        if (value.isEmpty()) {
            return "blank";
        }
        if ("0".equals(value)) {
            return "0";
        }
        else {
            return value + scale;
        }
    }

    public boolean isResized() {
        try {
            int height = 0;
            int width = 0;
            // A missing image dimension counts as 0 by 0, so any nonzero entered size reports a
            // resize.
            final Dimension d = getImageDimension();
            if (d != null) {
                height = d.height;
                width = d.width;
            }
            final int fieldHeight = sizeChooser.getHeight();
            final int fieldWidth = sizeChooser.getWidth();

            if (((height != fieldHeight)) || (width != fieldWidth))
                return true;

        }
        catch (final NumberFormatException nfe) {
            // That's okay, the user's just not entered the entries right (or at all)
            log.debug("Could not parse values in height/width fields as integers.");
        }
        // Equal sizes, or a NumberFormatException from the chooser, give false.
        return false;
    }

}
