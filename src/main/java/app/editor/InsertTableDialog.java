/*
 * Builds a GridBag form for a new table's row and column counts, two alignments, border, padding,
 * spacing, an optional width with pixel or percent unit, a background colour and a background
 * image, and turns the entered values into a map of string attributes in getAttributes. The
 * constructor places every component with one reused GridBagConstraints and mixes in the
 * colorChooser, buttonPanel and image controls inherited from the base class. actionPerformed
 * keeps widthType in step with the width checkbox and unit radios, and getAttributes reads that
 * field together with the text fields, so the map reflects the state at the moment it is called.
 * Entries that do not parse as an int are dropped or replaced with fallback values rather than
 * reported.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class InsertTableDialog extends ImageDialogBase implements ActionListener {
    private static final Log log = LogFactory.getLog(InsertTableDialog.class);
    private JLabel rowsLabel = ComponentFactory.newLabel(ResourceStrings.getString(215) + ':');
    private JTextField rowsField = ComponentFactory.newTextField(rowsLabel);
    private JLabel colsLabel = ComponentFactory.newLabel(ResourceStrings.getString(267) + ':');
    private JTextField colsField = ComponentFactory.newTextField(colsLabel);
    private JLabel titleLabel = ComponentFactory.newLabel();
    private JLabel captionLabel = ComponentFactory.newLabel();
    private JLabel alignLabel = ComponentFactory.newLabel(ResourceStrings.getString(1597));
    private JComboBox alignCombo = ComponentFactory.newLabeledComboBox("alignBox", alignLabel);
    private JLabel textAlignLabel = ComponentFactory.newLabel(ResourceStrings.getString(1495));
    private JComboBox textAlignCombo = ComponentFactory.newLabeledComboBox("textAlignBox", textAlignLabel);
    private JLabel borderLabel = ComponentFactory.newLabel(ResourceStrings.getString(24));
    private JTextField borderField = ComponentFactory.newTextField(borderLabel);
    private JLabel padLabel = ComponentFactory.newLabel(ResourceStrings.getString(31));
    private JTextField padField = ComponentFactory.newTextField(padLabel);
    private JLabel spaceLabel = ComponentFactory.newLabel(ResourceStrings.getString(33));
    private JTextField spaceField = ComponentFactory.newTextField(spaceLabel);
    private JLabel noteLabel = ComponentFactory.newLabel();
    private JCheckBox widthCheck = ComponentFactory.newCheckBox("", true);
    private JTextField widthField = ComponentFactory.newTextField(5);
    private JRadioButton pixelRadio = ComponentFactory.newRadioButton();
    private JRadioButton percentRadio = ComponentFactory.newRadioButton();
    private ButtonGroup unitGroup = new ButtonGroup();
    private JSeparator topSeparator = new JSeparator();
    private JSeparator middleSeparator = new JSeparator();
    private JSeparator lowerSeparator = new JSeparator();
    private JSeparator bottomSeparator = new JSeparator();
    /**
     * Tracks whether the width controls are active; it starts true and is flipped by every
     * widthAction event, so it and the checkbox must be changed together.
     */
    private boolean widthActive = true;
    /**
     * Unit written out as widthtype: 1 after pixelAction, 2 after percentAction, 0 while width is
     * switched off.
     */
    private int widthType;
    /**
     * Keeps widthType while width is switched off, so switching it back on restores the earlier
     * unit, e.g. 1 is still 1 after an off and on toggle.
     */
    private int savedWidthType;
    private JPanel bottomPanel = new JPanel();

    /**
     * Any exception while building is logged and swallowed, so the dialog can come back holding
     * only the components added before the failure.
     */
    public InsertTableDialog(final JTextPane ditp, final EditorController edCon, final EditorDocument edDoc) {
        super(JOptionPane.getFrameForComponent(ditp), edCon);
        editor = edDoc;

        try {
            setTitle(ResourceStrings.getString(94));
            final Container cp = getContentPane();
            cp.setLayout(new GridBagLayout());
            // This single constraints object is reused for every add; fields that setConstraints
            // does not reset (top inset, fill, weightx, gridx, gridheight) carry over to each
            // later component until changed.
            final GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 2;
            titleLabel.setText(ResourceStrings.getString(227));
            c.anchor = GridBagConstraints.LINE_START;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets.top = 14;
            c.insets.left = 20;
            cp.add(titleLabel, c);
            setConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);

            cp.add(topSeparator, c);
            setConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
            cp.add(rowsLabel, c);
            // setText has to follow setDocument, because replacing the document discards any text
            // set earlier.
            rowsField.setDocument(new NumericDocument());
            rowsField.setHorizontalAlignment(SwingConstants.LEADING);
            rowsField.setText("2");
            c.gridwidth = 1;
            c.insets.left = 0;
            cp.add(rowsField, c);
            c.gridwidth = 2;
            c.insets.left = 20;
            cp.add(colsLabel, c);
            colsField.setDocument(new NumericDocument());
            colsField.setHorizontalAlignment(SwingConstants.LEADING);
            colsField.setText("2");
            setConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);
            cp.add(colsField, c);
            captionLabel.setText(ResourceStrings.getString(96));

            setConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
            cp.add(captionLabel, c);
            setConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 0, 20);
            cp.add(middleSeparator, c);
            setConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
            cp.add(textAlignLabel, c);
            c.gridwidth = 1;
            textAlignCombo.addItem(ResourceStrings.getString(51));
            textAlignCombo.addItem(ResourceStrings.getString(97));
            textAlignCombo.addItem(ResourceStrings.getString(214));
            textAlignCombo.addItem(ResourceStrings.getString(34));
            // The explicit focus order runs textAlignCombo, alignCombo, borderField, padField,
            // spaceField, widthCheck, widthField, pixelRadio, percentRadio, then the colour
            // chooser's popout button.
            textAlignCombo.setNextFocusableComponent(alignCombo);
            c.anchor = GridBagConstraints.CENTER;
            c.insets.left = 0;
            cp.add(textAlignCombo, c);
            widthCheck.setNextFocusableComponent(widthField);
            widthCheck.setText(ResourceStrings.getString(230));
            widthCheck.setActionCommand("widthAction");
            widthCheck.addActionListener(this);
            c.gridwidth = GridBagConstraints.REMAINDER;
            // weightx stays 1.0 for all later components until the button panel sets it back to 0.
            c.weightx = 1.0D;
            c.anchor = GridBagConstraints.LINE_END;
            c.insets.left = 20;
            c.insets.right = 20;
            cp.add(widthCheck, c);
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            // The top inset drops to 5 for the rows below and stays there until the note label row
            // sets it back to 14.
            c.insets.top = 5;
            c.insets.right = 0;
            cp.add(alignLabel, c);
            c.gridwidth = 1;
            alignCombo.addItem(ResourceStrings.getString(51));
            alignCombo.addItem(ResourceStrings.getString(97));
            alignCombo.addItem(ResourceStrings.getString(214));
            alignCombo.addItem(ResourceStrings.getString(34));
            alignCombo.setNextFocusableComponent(borderField);
            c.anchor = GridBagConstraints.LINE_START;
            c.insets.left = 0;
            cp.add(alignCombo, c);
            widthField.setNextFocusableComponent(pixelRadio);
            widthField.setDocument(new NumericDocument());
            widthField.setText("100");
            widthField.setHorizontalAlignment(SwingConstants.LEADING);
            ComponentLabeler.setAccessibleLabel(widthField, ResourceStrings.getString(260));
            c.anchor = GridBagConstraints.LINE_END;
            c.insets.left = 20;

            cp.add(widthField, c);
            unitGroup.add(pixelRadio);
            unitGroup.add(percentRadio);
            pixelRadio.setNextFocusableComponent(percentRadio);
            pixelRadio.setText(ResourceStrings.getString(87));
            pixelRadio.setActionCommand("pixelAction");
            pixelRadio.addActionListener(this);
            setConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.CENTER, 5, 20);

            cp.add(pixelRadio, c);
            setConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
            cp.add(borderLabel, c);
            borderField.setHorizontalAlignment(SwingConstants.LEADING);
            borderField.setNextFocusableComponent(padField);
            borderField.setDocument(new NumericDocument());
            borderField.setText("1");
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.insets.left = 0;
            cp.add(borderField, c);
            // Empty panels occupy grid cells so the next component lands in the intended column;
            // removing one shifts the rest of that row.
            cp.add(new JPanel(), c);
            percentRadio.setText(ResourceStrings.getString(86));

            percentRadio.setSelected(true);
            percentRadio.setActionCommand("percentAction");
            percentRadio.addActionListener(this);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.left = 5;
            c.insets.right = 20;
            cp.add(percentRadio, c);
            // This must match the radio preselected above: percent is selected, so the starting
            // unit is 2.
            widthType = 2;
            setConstraints(c, 2, GridBagConstraints.LINE_START, 20, 0);
            cp.add(padLabel, c);
            padField.setNextFocusableComponent(spaceField);
            padField.setDocument(new NumericDocument());
            padField.setText("0");
            padField.setHorizontalAlignment(SwingConstants.LEADING);
            c.anchor = GridBagConstraints.CENTER;
            c.gridwidth = 1;
            c.insets.left = 0;
            cp.add(padField, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.right = 20;
            cp.add(new JPanel(), c);
            c.gridwidth = 2;
            c.insets.left = 20;
            c.insets.right = 0;
            cp.add(spaceLabel, c);
            c.gridwidth = 1;
            spaceField.setNextFocusableComponent(widthCheck);
            spaceField.setDocument(new NumericDocument());
            spaceField.setText("0");
            spaceField.setHorizontalAlignment(SwingConstants.LEADING);
            c.insets.left = 0;
            cp.add(spaceField, c);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.insets.right = 20;

            cp.add(new JPanel(), c);
            noteLabel.setText(ResourceStrings.getString(296));

            // gridx 0 forces the note label onto the first column of a new row; gridx goes back to
            // RELATIVE right after, so the separator flows after it.
            c.gridx = 0;
            c.gridwidth = 2;
            c.insets.top = 14;
            c.insets.left = 20;
            c.insets.right = 0;
            cp.add(noteLabel, c);
            c.gridx = GridBagConstraints.RELATIVE;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0D;
            c.insets.left = 0;
            c.insets.right = 20;
            cp.add(lowerSeparator, c);
            // The inherited colorChooser is called at this point in the add order, after the lower
            // separator and before bottomPanel.
            colorChooser.layout(cp);

            percentRadio.setNextFocusableComponent(colorChooser.getPopoutButton());
            c.gridx = 0;
            c.fill = GridBagConstraints.BOTH;
            setConstraints(c, GridBagConstraints.REMAINDER, GridBagConstraints.LINE_START, 20, 20);

            cp.add(bottomPanel, c);
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;

            // Gives the listed fields, combos and radios a common size; widthField is not among
            // them.
            ComponentFactory.equalizeSizes(new JComponent[]{
            rowsField, colsField, pixelRadio, percentRadio, borderField, alignCombo, textAlignCombo, padField, spaceField
            }, IntSize.of(0, 0));
            c.gridx = 0;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1.0D;
            c.insets.left = 20;
            c.insets.right = 20;
            cp.add(bottomSeparator, c);
            c.gridx = GridBagConstraints.RELATIVE;
            c.gridwidth = GridBagConstraints.REMAINDER;
            // REMAINDER makes this component the last row.
            c.gridheight = GridBagConstraints.REMAINDER;
            c.weightx = 0.0D;
            c.anchor = GridBagConstraints.LINE_END;
            c.fill = GridBagConstraints.NONE;
            c.insets.left = 0;
            c.insets.right = 20;

            cp.add(buttonPanel.buildDefaultPanel(), c);
            // bottomPanel is already in the grid; here it is filled with the inherited image
            // checkbox, address field and browse button.
            PanelLayouts.layoutCheckRow(bottomPanel, useImageCheckBox, imageAddressField, browseButton);
            ComponentLabeler.setAccessibleLabel(imageAddressField, useImageCheckBox.getText());
            ComponentSetup.packAndCenter(this);
            rowsField.setName("rowField");
            colsField.setName("colField");
            borderField.setName("borderField");
            padField.setName("padField");
            spaceField.setName("spaceField");
            widthCheck.setName("jckboxWidth");
            widthField.setName("widthField");
            pixelRadio.setName("jbtnPixel");
            percentRadio.setName("jbtnPercent");

        } catch (Exception e) {
            log.error("Unable to initialise Insert Table dialog", e);
        }
    }

    /**
     * Sets only gridwidth, anchor and the left and right insets; every other constraint keeps its
     * previous value.
     */
    private static void setConstraints(final GridBagConstraints g, final int gridwidth, final int anchor, final int left, final int right) {
        g.gridwidth = gridwidth;
        g.anchor = anchor;
        g.insets.left = left;
        g.insets.right = right;
    }

    /**
     * Each value stored is the field's raw text, not the parsed number, so "007" stays "007";
     * parseInt only tests that the text is a valid int.
     */
    public final Map<Object, Object> getAttributes() {
        final Map<Object, Object> result = new HashMap<>();
        String bgcolor;
        // bgcolor is added only when the chooser text is non-null and starts with "#"; any other
        // text leaves the key out.
        if ((bgcolor = colorChooser.getValueText()) != null && bgcolor.startsWith("#")) {
            result.put("bgcolor", bgcolor);
        }
        try {
            // Text that fails parseInt, such as an empty field or "3000000000" beyond int range,
            // makes rowcount "0" instead of leaving it out; colcount works the same way.
            Integer.parseInt(rowsField.getText());
            result.put("rowcount", rowsField.getText());
        } catch (Exception e) {
            log.debug("Invalid row count.", e);
            result.put("rowcount", "0");
        }
        try {
            Integer.parseInt(colsField.getText());
            result.put("colcount", colsField.getText());
        } catch (Exception e) {
            log.debug("Invalid col count.", e);
            result.put("colcount", "0");
        }
        // alignCombo writes align as left, right or center, and textAlignCombo writes style as
        // "text-align: " plus the same word; index 0 adds neither key.
        applyAlignment(result, alignCombo.getSelectedIndex(), "align", "");
        applyAlignment(result, textAlignCombo.getSelectedIndex(), "style", "text-align: ");
        try {
            // Unlike the row and column counts, border, cellpadding and cellspacing are simply
            // left out when their text does not parse.
            Integer.parseInt(borderField.getText());
            result.put("border", borderField.getText());
        } catch (Exception e) {
            log.debug("Invalid border.", e);
        }
        try {
            Integer.parseInt(padField.getText());
            result.put("cellpadding", padField.getText());
        } catch (Exception e) {
            log.debug("Invalid pad.", e);
        }
        try {
            Integer.parseInt(spaceField.getText());
            result.put("cellspacing", spaceField.getText());
        } catch (Exception e) {
            log.debug("Invalid space", e);
        }
        try {
            // width is read even while width is switched off, and widthtype is then 0: text "100"
            // with the checkbox off yields width "100" and widthtype "0", and with percent on
            // yields widthtype "2". Text that does not parse gives width "-1".
            Integer.parseInt(widthField.getText());
            result.put("width", widthField.getText());
            result.put("widthtype", Integer.toString(widthType));
        } catch (Exception e) {
            log.debug("Invalid width.", e);
            result.put("width", "-1");
            result.put("widthtype", Integer.toString(0));
        }
        String userImgUrl = imageAddressField.getText();
        // background is set only when the image checkbox is ticked and the address text is
        // non-empty.
        if (useImageCheckBox.isSelected() && !userImgUrl.isEmpty()) {
            result.put("background", userImgUrl);
        } else {
            result.remove("background");
        }
        return result;
    }

    /**
     * Maps combo index 1, 2 and 3 to left, right and center and stores the prefix plus that word
     * under key, e.g. index 3 with prefix "text-align: " stores style = "text-align: center". Any
     * other index, including 0 and -1 for no selection, leaves the map unchanged.
     */
    private static void applyAlignment(final Map<Object, Object> result, final int i, final String key, final String value) {
        switch (i) {
            case 1:
                putStyle(result, key, value, "left");
                break;
            case 2:
                putStyle(result, key, value, "right");
                break;
            case 3:
                putStyle(result, key, value, "center");
                break;
        }
    }

    private static void putStyle(final Map<Object, Object> result, final String key, final String value, final String suffix) {
        result.put(key, value + suffix);
    }

    /**
     * Commands are matched by string, so these values must match the setActionCommand calls in the
     * constructor.
     */
    @Override
    public void actionPerformed(final ActionEvent ae) {

        if ("widthAction".equals(ae.getActionCommand())) {
            // Switching off saves the unit, sets widthType to 0 and disables the width field and
            // both radios; on Mac platforms the field is disabled but not made non-editable.
            if (widthActive) {
                widthActive = false;
                savedWidthType = widthType;
                widthType = 0;
                widthField.setEnabled(false);
                percentRadio.setEnabled(false);
                pixelRadio.setEnabled(false);
                if (! EditorUtils.isMacPlatform()) {
                    widthField.setEditable(false);
                }
            } else {
                // Switching on restores the saved unit, makes everything enabled and editable
                // again, and resets the field background to the look-and-feel text field colour.
                widthActive = true;
                widthType = savedWidthType;
                widthField.setEnabled(true);
                percentRadio.setEnabled(true);
                pixelRadio.setEnabled(true);
                widthField.setEditable(true);
                Color color = UIManager.getColor("TextField.background");
                widthField.setBackground(color);
            }

        }

        // The unit radios overwrite widthType directly with 1 or 2.
        if ("pixelAction".equals(ae.getActionCommand())) {
            widthType = 1;
        }

        if ("percentAction".equals(ae.getActionCommand())) {
            widthType = 2;

        }
    }
}
