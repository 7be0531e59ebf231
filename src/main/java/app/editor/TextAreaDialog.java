/*
 * A dialog for editing an HTML textarea element: its name, rows, cols, tabindex and initial text.
 * The constructor lays out label and field rows, fills the fields from the attribute map and
 * copies the text of the PlainDocument stored under StyleConstants.ModelAttribute into the text
 * area. getValues writes the fields back into the same map, storing null for any empty field. It
 * then replaces that document's content with the text area's text and returns the map.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class TextAreaDialog extends JDialog implements PropertyValuesDialog {
    private final JLabel nameLabel = ComponentFactory.newLabel(Messages.getString(1267));

    private final JTextField nameField = ComponentFactory.newTextField();

    private final JLabel valueLabel = ComponentFactory.newLabel(Messages.getString(1275));

    /**
     * Four rows by 25 columns; the constructor turns on line wrap, so long lines wrap instead of
     * scrolling sideways.
     */
    private final JTextArea valueArea = ComponentFactory.newTextArea(4, 25);

    private final JScrollPane valueScroll = new JScrollPane(this.valueArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    private final JLabel tabIndexLabel = ComponentFactory.newLabel(Messages.getString(1277));

    private final JTextField tabIndexField = ComponentFactory.newTextField();

    private final JLabel rowsLabel = ComponentFactory.newLabel(Messages.getString(119));

    private final JTextField rowsField = ComponentFactory.newTextField();

    private final JLabel colsLabel = ComponentFactory.newLabel(Messages.getString(118));

    private final JTextField colsField = ComponentFactory.newTextField();

    private final NumericDocument tabIndexDocument = new NumericDocument();

    private final NumericDocument rowsDocument = new NumericDocument();

    private final NumericDocument colsDocument = new NumericDocument();

    /**
     * The caller's map, kept by reference; getValues writes into it and returns it itself, not a
     * read-only view.
     */
    private Map<Object, Object> attributes;

    private static final Log LOG = LogFactory.getLog(TextAreaDialog.class);

    private final DialogButtonPanel controller = new DialogButtonPanel(this);

    /**
     * A present key fills the field through toString; an absent key leaves the field empty.
     */
    private static void loadField(Map<Object, Object> src, JTextField dest, Object id) {
        if (src.containsKey(id)) {
            dest.setText(src.get(id).toString());
        }
    }

    public TextAreaDialog(Frame owner, Map<Object, Object> attributes) {
        super(owner, Messages.getString(1286));
        setResizable(false);
        this.attributes = attributes;
        this.valueArea.setLineWrap(true);
        this.tabIndexField.setDocument(this.tabIndexDocument);
        this.rowsField.setDocument(this.rowsDocument);
        this.colsField.setDocument(this.colsDocument);
        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets.top = 14;
        constraints.insets.left = 20;
        content.add(this.nameLabel, constraints);
        LayoutHelper.addWideRow(constraints, content, this.nameField);
        // Rows below the name row use an 8-pixel top gap instead of 14.
        constraints.insets.top = 8;
        LayoutHelper.addLabeledPair(constraints, content, this.rowsLabel, this.rowsField);
        LayoutHelper.addLabeledPair(constraints, content, this.colsLabel, this.colsField);
        LayoutHelper.addLabeledPair(constraints, content, this.tabIndexLabel, this.tabIndexField);
        // The value row is added by hand: the label takes one cell and the scroll pane fills the
        // rest of the row.
        constraints.gridwidth = 1;
        // The label lines up with the top of the multi-line text area.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets.left = 20;
        constraints.insets.right = 0;
        content.add(this.valueLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The anchor goes back to LINE_START so the text area and the rows after it are not
        // anchored to the top left.
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets.left = 8;
        constraints.insets.right = 20;
        content.add(this.valueScroll, constraints);
        LayoutHelper.addComponentRow(constraints, content, this.controller.buildDefaultPanel());
        ComponentSetup.packAndCenter(this);
        loadField(attributes, this.nameField, HTML.Attribute.NAME);
        loadField(attributes, this.rowsField, HTML.Attribute.ROWS);
        loadField(attributes, this.colsField, HTML.Attribute.COLS);
        loadField(attributes, this.tabIndexField, "tabindex");
        // Without a model entry the text area starts empty; a failed read is logged and also
        // leaves it empty.
        if (attributes.containsKey(StyleConstants.ModelAttribute)) {
            PlainDocument initialValue = (PlainDocument)attributes.get(StyleConstants.ModelAttribute);
            try {
                this.valueArea.setText(initialValue.getText(0, initialValue.getLength()));
            } catch (Exception e) {
                LOG.error("Unable to set initial value.", e);
            }
        }
    }

    @Override
    public final Map<Object, Object> getValues() {
        // The map must already hold a PlainDocument under ModelAttribute, since it is cast and
        // edited below.
        AttributeBinder.putNameAttribute(this.nameField, this.attributes);
        saveField(this.rowsField, HTML.Attribute.ROWS);
        saveField(this.colsField, HTML.Attribute.COLS);
        saveField(this.tabIndexField, "tabindex");
        String value = this.valueArea.getText();
        // The existing document is overwritten in place instead of being replaced, so whoever
        // holds it sees the new text; an empty text area empties it.
        PlainDocument initialValue = (PlainDocument)this.attributes.get(StyleConstants.ModelAttribute);
        try {
            initialValue.remove(0, initialValue.getLength());
            initialValue.insertString(0, value, null);
        } catch (Exception e) {
            LOG.error("Unable to get initial value.", e);
        }
        // Returns the same map that was passed to the constructor, now holding the edited entries.
        return this.attributes;
    }

    /**
     * An empty field stores null under the key, so an emptied rows, cols or tabindex field clears
     * that attribute.
     */
    private void saveField(JTextField src, Object id) {
        String value = src.getText();
        if (value.isEmpty()) {
            this.attributes.put(id, null);
        } else {
            this.attributes.put(id, value);
        }
    }

    @Override
    public final boolean isConfirmed() {
        return this.controller.isAccepted();
    }
}
