/*
 * Base dialog for the name, value and tabindex attributes of an HTML form control, read from and
 * written back into one caller-owned map. A subclass constructor calls layoutFields for the name
 * row, adds its own rows (valueLabel and valueField are not placed here), then calls populate.
 * populate appends the tabindex row and buttons, packs and centers, and fills the fields from the
 * map. writeAttributes later copies the field texts back into that same map through
 * AttributeBinder.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class AttributeDialog extends JDialog {

    // inputs
    Map<Object, Object> attributes;

    // components
    private JTextField nameField = ComponentFactory.newTextField();
    private JLabel nameLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1267));
    private JTextField tabIndexField = ComponentFactory.newTextField();
    protected final JLabel valueLabel = ComponentFactory.newLabel(ResourceStrings.getString(1275));
    protected final JTextField valueField = ComponentFactory.newTextField();
    private NumericDocument tabIndexDocument = new NumericDocument();
    private final JLabel tabIndexLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1277));
    /**
     * Passed by subclasses to layoutFields and then reused by populate, so row state carries
     * across both calls.
     */
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();

    // panels
    private final DialogButtonPanel buttonPanel = new DialogButtonPanel(this);

    public AttributeDialog(Frame frame, String string) {
        super(frame, string);
    }

    /**
     * Starts the layout and must come before any other add. Labels here anchor at LINE_START. The
     * constraints are left at gridwidth REMAINDER and HORIZONTAL fill for the caller to adjust.
     */
    final void layoutFields(GridBagConstraints gbc) {
        tabIndexField.setDocument(tabIndexDocument);
        getContentPane().setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        getContentPane().add(nameLabel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        getContentPane().add(nameField, gbc);
    }

    /**
     * Also finishes the layout. Rows are appended, so any subclass rows must already be added to
     * appear above tabindex and the buttons. The map is kept by reference, not copied.
     */
    protected final void populate(Map<Object, Object> attributes) {
        this.attributes = attributes;
        setResizable(false);
        final Container contentPane = getContentPane();
        LayoutHelper.addLabeledPair(layoutConstraints, contentPane, tabIndexLabel,
                tabIndexField);
        LayoutHelper.addComponentRow(layoutConstraints, contentPane, buttonPanel.buildDefaultPanel());
        ComponentSetup.packAndCenter(this);
        AttributeDialog dialog = this;
        // A key mapped to null, as writeAttributes may store for an empty field, is treated as
        // absent.
        if (dialog.attributes.get(HTML.Attribute.NAME) != null) {
            dialog.nameField.setText(dialog.attributes.get(HTML.Attribute.NAME)
                    .toString());
        }
        if (dialog.attributes.get(HTML.Attribute.VALUE) != null) {
            dialog.valueField.setText(dialog.attributes.get(HTML.Attribute.VALUE)
                    .toString());
        }
        // Keys mix HTML.Attribute constants with the plain string "tabindex", so reads and writes
        // must use the same key form.
        if (dialog.attributes.get("tabindex") != null) {
            dialog.tabIndexField.setText(dialog.attributes.get("tabindex")
                    .toString());
        }
    }

    /**
     * Writes into the map given to populate, so populate must have run first; the caller's map is
     * changed in place.
     */
    public final void writeAttributes() {
        AttributeBinder.putNameAttribute(nameField, attributes);
        AttributeBinder.putFieldValue(attributes, HTML.Attribute.VALUE, valueField);
        AttributeBinder.putFieldValue(attributes, "tabindex", tabIndexField);
    }

    public final boolean isInputValid() {
        return buttonPanel.isAccepted();
    }

}
