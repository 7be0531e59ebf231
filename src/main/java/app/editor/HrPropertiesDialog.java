/*
 * Edits a horizontal rule's alignment, width, height and color in a dialog whose controls map to
 * HTML and CSS attribute keys. loadAttributes fills the controls from an attribute map, and
 * getAttributes reads them back into a new map with the same kinds of keys. The width check box
 * gates the width field and unit buttons through updateWidthControls, and isConfirmed reports the
 * result held by the shared button bar.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.editlive.common.EditorController;

public final class HrPropertiesDialog extends JDialog {

    /**
     * Holds four localized entries; the first, resource 51, stands for no alignment and is the
     * fallback for any unrecognized value.
     */
    private JComboBox alignBox = null;
    private JCheckBox widthCheckBox = null;
    private JTextField widthField = null;
    private JRadioButton pixelRadio = null;
    private JRadioButton percentRadio = null;
    private JTextField heightField = null;
    /**
     * Used both to show a loaded color and to supply the color text written back by getAttributes.
     */
    private ColorChooser colorPicker = null;
    private EditorController editor = null;

    /**
     * Built with this dialog so it can end the dialog and record whether it was accepted, which
     * isConfirmed reads.
     */
    private final DialogButtonPanel buttonBar = new DialogButtonPanel(this);

    /**
     * Builds every control and lays it out before packing, so loadAttributes can be called as soon
     * as the dialog exists.
     */
    public HrPropertiesDialog(Frame owner, EditorController controller) {
        super(owner, ResourceStrings.getString(1135));
        editor = controller;

        JLabel alignLabel;
        JPanel widthPanel;
        JLabel widthLabel;
        JLabel heightLabel;


        // Create the horizontal rule grouping
        final HrPropertiesDialog dialog = this;
        alignLabel = ComponentFactory.newLabel(ResourceStrings.getString(15));
        alignBox = new StyledComboBox(new String[] {ResourceStrings.getString(51),
                                                    ResourceStrings.getString(97),
                                                    ResourceStrings.getString(34),
                                                    ResourceStrings.getString(214)});
        colorPicker = new ColorChooser(dialog, editor, false);

        widthPanel = new JPanel();
        widthCheckBox = ComponentFactory.newCheckBox(ResourceStrings.getString(230));
        // A user click on the check box re-enables or disables the width field and both unit
        // buttons at once.
        widthCheckBox.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e) {
                dialog.updateWidthControls();

            }
        });
        widthField = ComponentFactory.newTextField(5);
        widthField.setDocument(new NumericDocument());
        pixelRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(87));
        percentRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(86));

        // Width row: check box, value field and the unit radio buttons
        final ButtonGroup unitGroup = new ButtonGroup();
        unitGroup.add(pixelRadio);
        unitGroup.add(percentRadio);
        widthPanel.setLayout(new GridBagLayout());

        final GridBagConstraints widthConstraints = new GridBagConstraints();
        // REMAINDER puts the check box alone on the panel's first row.
        widthConstraints.gridwidth = GridBagConstraints.REMAINDER;
        widthConstraints.anchor = GridBagConstraints.LINE_START;
        widthConstraints.fill = GridBagConstraints.HORIZONTAL;
        widthConstraints.insets.right = 4;
        widthPanel.add(widthCheckBox, widthConstraints);

        widthConstraints.gridwidth = 1;
        // The field spans all remaining rows, so the pixel and percent buttons stack in column 1
        // to its right.
        widthConstraints.gridheight = GridBagConstraints.REMAINDER;
        widthConstraints.fill = GridBagConstraints.NONE;
        widthConstraints.insets.right = 0;
        widthPanel.add(widthField, widthConstraints);

        widthConstraints.gridwidth = GridBagConstraints.REMAINDER;
        widthConstraints.gridheight = 1;
        widthConstraints.insets.left = 4;
        widthPanel.add(pixelRadio, widthConstraints);

        // gridx 1 places the percent button in the row below pixel, under the same column.
        widthConstraints.gridx = 1;
        widthConstraints.gridwidth = 1;
        widthPanel.add(percentRadio, widthConstraints);

        heightLabel = ComponentFactory.newLabel(ResourceStrings.getString(72));
        heightField = ComponentFactory.newTextField(5);
        heightField.setDocument(new NumericDocument());
        widthLabel = ComponentFactory.newLabel(ResourceStrings.getString(1136));
        final JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);


        // Layout the controls

        final Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // One constraints object is reused, so each setting stays in force for later components
        // until changed; for example, insets.left stays 20 for widthPanel and heightLabel, then
        // drops to 0 for heightField.
        final GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.top = 20;
        constraints.insets.left = 20;
        contentPane.add(widthPanel, constraints);

        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.right = 4;
        contentPane.add(heightLabel, constraints);

        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 0;
        contentPane.add(heightField, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.right = 20;
        contentPane.add(widthLabel, constraints);

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 20;
        constraints.insets.bottom = 20;
        contentPane.add(separator, constraints);

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 0;
        constraints.insets.bottom = 0;
        constraints.insets.right = 4;
        contentPane.add(alignLabel, constraints);

        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 0;
        constraints.insets.right = 12;
        contentPane.add(alignBox, constraints);

        // Called at this point so the color controls are added after the alignment box and before
        // the button bar.
        colorPicker.layout(contentPane);

        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.top = 12;
        constraints.insets.bottom = 20;
        contentPane.add(buttonBar.buildDefaultPanel(), constraints);

        ComponentSetup.packAndCenter(dialog);

    }

    /**
     * Load the attributes corresponding to a selected component into the controls.
     * @param attributes The attributes from the elements corresponding to the selected component
     */
    public final void loadAttributes(Map<Object,Object> attributes) {
        Object alignment;

        // The HTML align attribute wins over CSS text-align when both are present, and with
        // neither the default entry is selected.
        if (attributes.containsKey(HTML.Attribute.ALIGN)) {
            alignment = attributes.get(HTML.Attribute.ALIGN);
            setAlignment(alignment.toString());
        } else if (attributes.containsKey(CSS.Attribute.TEXT_ALIGN)) {
            alignment = attributes.get(CSS.Attribute.TEXT_ALIGN);
            setAlignment(alignment.toString());
        } else {
            alignBox.setSelectedItem(ResourceStrings.getString(51));
        }

        if (attributes.containsKey(CSS.Attribute.HEIGHT)) {
            final String height = attributes.get(CSS.Attribute.HEIGHT).toString();

            final String text;

            // A value of "12px" shows as "12". Any other value the CSS length parser accepts is
            // kept as is, and anything else clears the field.
            if (height.endsWith("px")) {
                text = TextUtils.stripSuffix(height, "px");
            } else if (CssLengthValue.parse(height) != null) {
                text = height;
            } else {
                text ="";
            }

            heightField.setText(text);
        } else {
            heightField.setText("");
        }

        // Percent is the default unit, so if no width is present the disabled radios still show
        // percent.
        percentRadio.setSelected(true);

        if (attributes.containsKey(HTML.Attribute.WIDTH)) {
            String width = attributes.get(HTML.Attribute.WIDTH).toString().trim();

            // "50%" loads as "50" with percent selected, and "300" loads as "300" with pixels
            // selected.
            if (width.endsWith("%")) {
                percentRadio.setSelected(true);
                width = width.substring(0, width.length() - 1);
            } else {
                pixelRadio.setSelected(true);
            }

            widthField.setText(width);
            widthCheckBox.setSelected(true);
        }

        // Calling setSelected on the check box fires no action event, so the enabled state of the
        // width controls is synced here by hand.
        updateWidthControls();

        // The lookup order is color, then border-color, then background-color. getAttributes
        // writes the same value to all three, so any one of them restores it.
        CSS.Attribute colorAttribute = null;
        if (attributes.containsKey(CSS.Attribute.COLOR)) {
            colorAttribute = CSS.Attribute.COLOR;
        } else if (attributes.containsKey(CSS.Attribute.BORDER_COLOR)) {
            colorAttribute = CSS.Attribute.BORDER_COLOR;
        } else if (attributes.containsKey(CSS.Attribute.BACKGROUND_COLOR)) {
            colorAttribute = CSS.Attribute.BACKGROUND_COLOR;
        }

        if (colorAttribute != null) {
            String color = attributes.get(colorAttribute).toString();
            colorPicker.setValue(ColorParser.parse(color));
        }
    }

    /**
     * Compares without regard to case, so "Center" selects the center entry, while "justify" or
     * any other value falls back to the default entry.
     */
    private void setAlignment(String alignment) {
        if ("left".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(ResourceStrings.getString(97));
        } else if ("center".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(ResourceStrings.getString(34));
        } else if ("right".equalsIgnoreCase(alignment)) {
            alignBox.setSelectedItem(ResourceStrings.getString(214));
        } else {
            alignBox.setSelectedItem(ResourceStrings.getString(51));
        }
    }

    /**
     * Update the enabled state of the width controls based on the state of the width check box.
     */
    protected final void updateWidthControls() {
        // getAttributes also skips the width when this box is clear, so the disabled field never
        // reaches the result.
        final boolean isEnabled = widthCheckBox.isSelected();

        widthField.setEnabled(isEnabled);
        percentRadio.setEnabled(isEnabled);
        pixelRadio.setEnabled(isEnabled);
    }

    /**
     * Create the attribute set from the values of the dialog
     *
     * @return a set of user selected values from this dialog box
     */
    public final Map<Object,Object> getAttributes() {
        // Each call builds a new map, and only keys with a value are put into it, so an absent key
        // means nothing was chosen.
        final Map<Object,Object> attributes = new HashMap<Object,Object>();
        String style;
        String color;
        String value;

        // The combo holds localized display text, which is mapped back here to the CSS keywords
        // left, center and right.
        style = (String)alignBox.getSelectedItem();
        if (style == null || style.equalsIgnoreCase(ResourceStrings.getString(51))) {
            style = null;
        } else if (style.equalsIgnoreCase(ResourceStrings.getString(97))) {
            style = "left";
        } else if (style.equalsIgnoreCase(ResourceStrings.getString(34))) {
            style = "center";
        } else if (style.equalsIgnoreCase(ResourceStrings.getString(214))) {
            style = "right";
        }

        // Alignment is written only as CSS text-align, never as HTML align, even when it was
        // loaded from align.
        if (style != null) {
            attributes.put(CSS.Attribute.TEXT_ALIGN, style);
        }

        color = colorPicker.getValueText();
        // A color text equal to resource 51 means no color was picked, so no color key is written.
        if (color != null && !color.equalsIgnoreCase(ResourceStrings.getString(51))) {
            attributes.put(CSS.Attribute.COLOR, color);
            attributes.put(CSS.Attribute.BORDER_COLOR, color);
            attributes.put(CSS.Attribute.BACKGROUND_COLOR, color);
        }

        // Width is stored as the HTML width attribute: "50" becomes "50%" with percent selected
        // and stays bare "50" with pixels selected. An empty field writes no key.
        if (widthCheckBox.isSelected()) {
            value = widthField.getText();
            if (!value.isEmpty()) {
                if (percentRadio.isSelected()) {
                    value += '%';
                }

                attributes.put(HTML.Attribute.WIDTH, value);
            }
        }

        // Height is always written in pixels, so "12" becomes "12px", which loadAttributes strips
        // back to "12".
        value = heightField.getText();
        if (!value.isEmpty()) {
            value += "px";
            attributes.put(CSS.Attribute.HEIGHT, value);
        }

        return attributes;
    }

    /*
     * return true if the user pressed OK. 
     */
    public final boolean isConfirmed() {
        // Only meaningful after the dialog has closed, since the button bar records which button
        // ended it.
        return buttonBar.isAccepted();
    }

}
