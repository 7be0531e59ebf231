/*
 * Base for attribute dialogs with a top text field and two further text fields above a button
 * panel. A subclass constructor must call setupLayout first, which installs the GridBagLayout and
 * the top row. It then calls initialize, which keeps the attribute map, appends the other two rows
 * and the buttons, packs and centers the dialog, and finally calls the subclass's populate.
 * isInputValid reports whatever the shared button panel says about acceptance.
 */
package app.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class AbstractAttributeDialog extends JDialog {

    // inputs
    private JLabel firstLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1276));
    private JLabel secondLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1277));
    protected final JTextField secondField = ComponentFactory.newTextField();

    // components
    private final JLabel topLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1267));
    protected final JTextField topField = ComponentFactory.newTextField();
    protected final JTextField firstField = ComponentFactory.newTextField();
    /**
     * Document models for the first and second fields, installed by setupLayout.
     */
    private final NumericDocument firstDocument = new NumericDocument();
    private final NumericDocument secondDocument = new NumericDocument();
    /**
     * Shared constraints mutated row by row; each add uses whatever state the previous step left
     * behind.
     */
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();

    // inputs
    protected Map<Object, Object> attributes;
    /**
     * The panel is built with this dialog, and isInputValid reads its accepted state.
     */
    private final DialogButtonPanel buttonPanel = new DialogButtonPanel(this);

    public AbstractAttributeDialog(Frame frame, String string)
            throws HeadlessException {
        super(frame, string);
    }

    /**
     * Must run before initialize: the content pane's default BorderLayout rejects
     * GridBagConstraints, so adding rows first would throw IllegalArgumentException. The
     * constraints end with gridwidth REMAINDER, HORIZONTAL fill and insets 14/8/20, and
     * TextInputDialog passes that same object on to initialize.
     */
    protected final void setupLayout() {
        setResizable(false);
        firstField.setDocument(firstDocument);
        secondField.setDocument(secondDocument);
        getContentPane().setLayout(new GridBagLayout());
        layoutConstraints.anchor = GridBagConstraints.LINE_END;
        layoutConstraints.insets.top = 14;
        layoutConstraints.insets.left = 20;
        getContentPane().add(topLabel, layoutConstraints);
        layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.insets.left = 8;
        layoutConstraints.insets.right = 20;
        getContentPane().add(topField, layoutConstraints);
    }

    /**
     * The map is stored before populate runs, so a subclass can reach it through the attributes
     * field as well as the parameter. Rows are appended in call order: first pair, second pair,
     * then buttons.
     */
    protected final void initialize(Map<Object, Object> attribs, GridBagConstraints gbc) {
        attributes = attribs;
        final Container contentPane = getContentPane();
        LayoutHelper.addLabeledPair(gbc, contentPane, firstLabel, firstField);
        LayoutHelper.addLabeledPair(gbc, contentPane, secondLabel, secondField);
        LayoutHelper.addComponentRow(gbc, contentPane, buttonPanel.buildDefaultPanel());
        ComponentSetup.packAndCenter(this);
        populate(attribs);
    }

    protected abstract void populate(Map<Object, Object> attributes);

    public final boolean isInputValid() {
        return buttonPanel.isAccepted();
    }

}
