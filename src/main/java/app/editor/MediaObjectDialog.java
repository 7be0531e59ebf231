/*
 * Lets the user edit the attributes and child parameters of an HTML object-style media element in
 * a modal dialog with four tabs, and converts between the dialog's fields and a map keyed by
 * HTML.Attribute constants, with HTML.Tag.PARAM holding a name-to-value map. The list of media
 * types comes from the settings, and each type carries a MIME type, file extension, class id, code
 * base, allowed parameter names and an optional URL parameter. Typing in the data field picks the
 * type whose extension ends the URL. It also writes the URL into that type's URL parameter row.
 * Changing the type refills the class id, code base and parameter name choices. A caller builds
 * the dialog, can seed it with setAttributes, shows it, and reads getAttributes only when
 * isConfirmed is true.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;

public class MediaObjectDialog extends JDialog {
    private static final Log log = LogFactory.getLog(MediaObjectDialog.class);
    private JComboBox typeCombo;
    private JTextField dataField;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Width and height use PercentagePanel, so their values go in and out as text through setValue
     * and getValue instead of setText.
     */
    private PercentagePanel widthField;
    private PercentagePanel heightField;
    private JTextField borderField;
    private JComboBox alignCombo;
    private JTextField altField;
    private JTable paramTable;
    private DefaultTableModel paramModel;
    /**
     * Editor for the name column of the parameter table; its model is refilled from the selected
     * type's parameter names on every type change.
     */
    private JComboBox paramNameCombo;
    /**
     * Final and shared with paramNameCombo, so applyType can swap the suggestions without
     * replacing the editor.
     */
    private final DefaultComboBoxModel paramNameModel = new DefaultComboBoxModel();
    private JTextField nameField;
    private JTextField classIdField;
    private JTextField codeTypeField;
    private JTextField codeBaseField;
    private JTextField archiveField;
    private JTextField standbyField;
    /**
     * Set true only by the OK button and false by the cancel action; it stays false if the dialog
     * is closed by other means before either runs.
     */
    private boolean confirmed;
    /**
     * The type whose URL parameter row is currently in the table. The type listener updates it
     * only after applyType, so applyType still sees the previous type and can remove that type's
     * row.
     */
    private MediaType selectedType;

    /**
     * Modal, so setVisible on this dialog blocks the caller until OK or cancel disposes it.
     */
    public MediaObjectDialog(Dialog ownerDialog, boolean isHtml, ConfigSettings set) {
        super(ownerDialog, ResourceStrings.getString(1139), true);
        buildUi(isHtml, set);
    }

    public MediaObjectDialog(Frame ownerFrame, boolean isHtml, ConfigSettings set) {
        super(ownerFrame, ResourceStrings.getString(1139), true);
        buildUi(isHtml, set);
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Pending cell edits are committed before the table is read, so a value still being typed is
     * included. Example: rows (src, a.swf) and (loop, true) give a PARAM map of src to a.swf and
     * loop to true.
     */
    public final Map<Object, Object> getAttributes() {
        Map result = new HashMap();
        Object selectedItem = this.typeCombo.getSelectedItem();
        // An item that is not a MediaType is stored as it is, so the TYPE attribute holds either
        // the selected type's MIME string or whatever other object the combo holds.
        if ((selectedItem instanceof MediaType)) {
            MediaType mediaType = (MediaType) selectedItem;
            result.put(HTML.Attribute.TYPE, mediaType.mimeType);
        } else {
            result.put(HTML.Attribute.TYPE, selectedItem);
        }
        // Align, height and width are always put, even when null or empty. Most text fields below
        // are added only when they contain text.
        result.put(HTML.Attribute.ALIGN, this.alignCombo.getSelectedItem());
        if (this.altField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.ALT, this.altField.getText());
        }
        if (this.archiveField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.ARCHIVE, this.archiveField.getText());
        }
        if (this.borderField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.BORDER, this.borderField.getText());
        }
        if (this.classIdField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.CLASSID, this.classIdField.getText());
        }
        if (this.codeBaseField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.CODEBASE, this.codeBaseField.getText());
        }
        if (this.codeTypeField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.CODETYPE, this.codeTypeField.getText());
        }
        result.put(HTML.Attribute.HEIGHT, this.heightField.getValue());
        if (this.nameField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.NAME, this.nameField.getText());
        }
        if (this.standbyField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.STANDBY, this.standbyField.getText());
        }
        if (this.dataField.getText().isEmpty() == false) {
            result.put(HTML.Attribute.DATA, this.dataField.getText());
        }
        result.put(HTML.Attribute.WIDTH, this.widthField.getValue());

        // Without this, the value in an open editor would not yet be in paramModel and would be
        // lost.
        if (this.paramTable.getCellEditor() != null) {
            this.paramTable.getCellEditor().stopCellEditing();
        }
        // Rows are keyed by name, so a later row with the same name replaces an earlier one. An
        // added row left blank contributes an empty-string key.
        Map params = new HashMap();
        for (int row = 0; row < this.paramModel.getRowCount(); row++) {
            params.put(this.paramModel.getValueAt(row, 0),
                    this.paramModel.getValueAt(row, 1));
        }
        result.put(HTML.Tag.PARAM, params);

        return result;
    }

    /**
     * Expects a PARAM entry holding a Map; the type, data field and parameter rows are applied in
     * an order that lets the listeners react as each value arrives.
     */
    public final void setAttributes(Map<Object, Object> attributes) {
        String mimeType = toText(attributes.get(HTML.Attribute.TYPE));
        // First tries the raw MIME string. The loop below then selects the first MediaType whose
        // MIME type matches it, ignoring case, which fires the type listener.
        this.typeCombo.setSelectedItem(mimeType);
        for (int iTypes = 0; iTypes < this.typeCombo.getItemCount(); iTypes++) {
            Object itemAt;
            MediaType mediaType;
            if (((itemAt = this.typeCombo.getItemAt(iTypes)) instanceof MediaType)
                    && (((MediaType) itemAt).mimeType != null) && (((MediaType) itemAt).mimeType.equalsIgnoreCase(mimeType))) {
                mediaType = (MediaType) itemAt;

                this.typeCombo.setSelectedItem(mediaType);
                break;
            }
        }
        // Setting the data text fires both data-field listeners, so this can select a different
        // type whose extension ends the URL. It also adds or updates the URL parameter row before
        // the saved parameters are appended.
        this.dataField.setText(toText(attributes.get(HTML.Attribute.DATA)));

        this.alignCombo.setSelectedItem(toText(attributes.get(HTML.Attribute.ALIGN)));
        this.altField.setText(toText(attributes.get(HTML.Attribute.ALT)));
        this.archiveField.setText(toText(attributes.get(HTML.Attribute.ARCHIVE)));
        this.borderField.setText(toText(attributes.get(HTML.Attribute.BORDER)));
        this.classIdField.setText(toText(attributes.get(HTML.Attribute.CLASSID)));
        this.codeBaseField.setText(toText(attributes.get(HTML.Attribute.CODEBASE)));
        this.codeTypeField.setText(toText(attributes.get(HTML.Attribute.CODETYPE)));

        this.heightField.setValue(toText(attributes.get(HTML.Attribute.HEIGHT)));
        this.nameField.setText(toText(attributes.get(HTML.Attribute.NAME)));
        this.standbyField.setText(toText(attributes.get(HTML.Attribute.STANDBY)));
        this.widthField.setValue(toText(attributes.get(HTML.Attribute.WIDTH)));

        // Saved parameters are appended after any rows already in the table; they do not replace
        // them.
        Map params = (Map) attributes.get(HTML.Tag.PARAM);
        for (Iterator paramIterator = params.entrySet().iterator(); paramIterator.hasNext();) {
            Map.Entry entry = (Map.Entry) paramIterator.next();
            Object value =  entry.getValue();

            this.paramModel.addRow(new Object[] {  entry.getKey(), value });
        }
        // Re-applies the final type so the name suggestions match it. This also removes the
        // current type's URL row and writes it again from the data field.
        if ((this.typeCombo.getSelectedItem() instanceof MediaType)) {
            applyType((MediaType) this.typeCombo.getSelectedItem());
        }
    }

    /**
     * Keeps null as null instead of the string "null", so absent attributes pass null on to the
     * fields.
     */
    private static String toText(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    private void buildUi(boolean isHtml, ConfigSettings set) {
        // Captured so the anonymous listeners below can reach the dialog's private fields and
        // methods.
        final MediaObjectDialog mainPanel = this;

        final JTabbedPane tabbedPane = ComponentFactory.newTabbedPane();

        String sourceTabTitle = ResourceStrings.getString(1137);
        final JPanel panel = new JPanel();

        this.dataField = ComponentFactory.newTextField();
        // Every edit of the data field, including setText calls, pushes the text into the selected
        // type's URL parameter row.
        this.dataField.getDocument().addDocumentListener(new DocumentListener() {
            public final void changedUpdate(DocumentEvent e) {
                mainPanel.syncUrlParam();
            }

            public final void insertUpdate(DocumentEvent e) {
                mainPanel.syncUrlParam();
            }

            public final void removeUpdate(DocumentEvent e) {
                mainPanel.syncUrlParam();
            }
        });
        ButtonBar builder = new ButtonBar();
        // Each bar button's action command is used as the card name, so a button's name must match
        // a card added to cardPanel; here the only pair is "localFile".
        builder.addSelectionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mainPanel.cardLayout.show(mainPanel.cardPanel, e.getActionCommand());
            }
        });
        builder.addButton(
                "localFile",
                ResourceStrings.getString(1140),
                new ImageIcon(getClass().getResource(
                        "/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));

        this.cardLayout = new CardLayout();
        this.cardPanel = new JPanel(this.cardLayout);

        String card = "localFile";
        Box localFilePanel;
        (localFilePanel = Box.createVerticalBox())
                .add(ComponentFactory.newLabel("<html><body>"
                        + ResourceStrings.getString(1142)));

        JButton localFileBrowseButton = ComponentFactory.newButton(ResourceStrings.getString(28));
        localFileBrowseButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // A null file name means the user cancelled, so the field is left unchanged.
                FileDialog fileDialog = new FileDialog(JOptionPane.getFrameForComponent(mainPanel),
                        "", FileDialog.LOAD);

                fileDialog.setVisible(true);
                File selectedFile = null;
                if (fileDialog.getFile() != null) {
                    selectedFile = new File(fileDialog.getDirectory(),
                            fileDialog.getFile());
                } else {
                    return;
                }
                try {
                    // The chosen file is stored as a file URL in the data field, which triggers
                    // the type detection and URL parameter sync.
                    mainPanel.dataField.setText(selectedFile.toURI().toURL().toString());
                } catch (MalformedURLException e1) {
                    MediaObjectDialog.log.error("Failed to create an URL for: " + selectedFile, e1);
                }
            }
        });
        localFilePanel.add(localFileBrowseButton);

        this.cardPanel.add(localFilePanel, card);

        // Keeps the button bar from shrinking below its natural size when the tab is laid out.
        builder.setMinimumSize(builder.getPreferredSize());

        panel.setLayout(new GridBagLayout());
        GridBagConstraints c;
        (c = new GridBagConstraints()).gridheight = GridBagConstraints.REMAINDER;
        c.weighty = 1.0D;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.VERTICAL;
        c.insets.top = 10;
        c.insets.left = 10;
        c.insets.bottom = 10;
        c.insets.right = 10;
        panel.add(builder, c);

        // The row ends here and RELATIVE leaves the last row for the data field below.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.weightx = 1.0D;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.insets.left = 0;
        c.insets.bottom = 0;
        panel.add(this.cardPanel, c);

        // The data field takes the last row, stays at its height and stretches only across, so the
        // card panel above receives all extra space.
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 6;
        c.insets.bottom = 10;
        panel.add(this.dataField, c);

        tabbedPane.addTab(sourceTabTitle, panel);

        String sizePositionTabTitle = ResourceStrings.getString(1147);
        JPanel sizePositionPanel = new JPanel();

        this.widthField = new PercentagePanel(ResourceStrings.getString(230));
        this.heightField = new PercentagePanel(ResourceStrings.getString(228));
        Box sizeBox = Box.createHorizontalBox();
        sizeBox.add(this.widthField);
        sizeBox.add(Box.createHorizontalGlue());
        sizeBox.add(this.heightField);

        JLabel borderLabel = ComponentFactory.newLabel(ResourceStrings.getString(24));

        JLabel alignLabel = ComponentFactory.newLabel(ResourceStrings.getString(15));

        JLabel altLabel = ComponentFactory.newLabel(ResourceStrings.getString(1157));

        this.borderField = ComponentFactory.newTextField(5);
        // NumericDocument restricts what the border field accepts, so getAttributes passes the
        // border on as entered text.
        this.borderField.setDocument(new NumericDocument());

        this.altField = ComponentFactory.newTextField();

        this.alignCombo = AlignComboFactory.createAlignCombo();

        sizePositionPanel.setLayout(new GridBagLayout());
        (c = new GridBagConstraints()).gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.top = 16;
        c.insets.left = 10;
        c.insets.right = 10;
        c.weightx = 1.0D;
        sizePositionPanel.add(sizeBox, c);
        c.weightx = 0.0D;

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets.right = 4;
        sizePositionPanel.add(borderLabel, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.right = 10;
        sizePositionPanel.add(this.borderField, c);

        c.gridwidth = 1;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 10;
        c.insets.right = 4;
        sizePositionPanel.add(alignLabel, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.right = 10;
        sizePositionPanel.add(this.alignCombo, c);

        c.gridwidth = 1;
        // Giving the last row all vertical weight, with a NORTHWEST anchor, pushes the rows to the
        // top of the tab.
        c.weighty = 1.0D;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 10;
        c.insets.bottom = 10;
        c.insets.right = 4;
        sizePositionPanel.add(altLabel, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.right = 10;
        sizePositionPanel.add(this.altField, c);

        tabbedPane.addTab(sizePositionTabTitle, sizePositionPanel);

        String paramsTabTitle = ResourceStrings.getString(1148);
        JPanel paramsPanel = new JPanel();

        JButton addParamButton = ComponentFactory.newButton(ResourceStrings.getString(1052));

        JButton removeParamButton = ComponentFactory.newButton(ResourceStrings.getString(844));

        this.paramModel = new DefaultTableModel(new String[] { ResourceStrings.getString(114),
                ResourceStrings.getString(300) }, 0);
        this.paramTable = ComponentFactory.newTable(this.paramModel);
        this.paramTable.setRowSelectionAllowed(true);
        this.paramTable.setColumnSelectionAllowed(false);
        this.paramTable.setCellSelectionEnabled(false);
        // The remove button relies on single selection.
        this.paramTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.paramNameCombo = ComponentFactory.newBoxedComboBox();
        this.paramNameCombo.setModel(this.paramNameModel);
        // The name column is edited through a combo box so the selected type can offer its known
        // parameter names; whether free text is allowed is set in applyType.
        this.paramTable.getColumn(this.paramModel.getColumnName(0)).setCellEditor(
                new DefaultCellEditor(this.paramNameCombo));

        addParamButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // New rows start as empty strings, not null, so getAttributes never stores a null
                // name from this button.
                mainPanel.paramModel.addRow(new String[] { "", "" });
            }
        });
        removeParamButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Does nothing when no row is selected. Edits in both columns of the row are
                // cancelled first so an open editor does not write back into a row that is then
                // gone or shifted.
                if (mainPanel.paramTable.getSelectedRow() >= 0) {
                    mainPanel.paramTable.getCellEditor(mainPanel.paramTable.getSelectedRow(), 0)
                            .cancelCellEditing();

                    mainPanel.paramTable.getCellEditor(mainPanel.paramTable.getSelectedRow(), 1)
                            .cancelCellEditing();

                    mainPanel.paramModel.removeRow(mainPanel.paramTable.getSelectedRow());
                }
            }
        });
        JScrollPane paramScrollPane = new JScrollPane(this.paramTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A zero preferred size stops the table's row count from driving the dialog size; the
        // GridBag weights give it its space instead.
        paramScrollPane.setPreferredSize(new Dimension(0, 0));

        paramsPanel.setLayout(new GridBagLayout());
        (c = new GridBagConstraints()).gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = 10;
        c.insets.left = 10;
        c.insets.bottom = 10;
        c.insets.right = 6;
        paramsPanel.add(paramScrollPane, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.weightx = 0.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.bottom = 6;
        c.insets.right = 10;
        paramsPanel.add(addParamButton, c);

        c.gridwidth = 1;
        c.weighty = 1.0D;
        c.anchor = GridBagConstraints.NORTH;
        c.insets.top = 0;
        c.insets.bottom = 0;
        paramsPanel.add(removeParamButton, c);

        tabbedPane.addTab(paramsTabTitle, paramsPanel);

        String otherPropertiesTabTitle = ResourceStrings.getString(1155);
        JPanel otherPanel = new JPanel();

        JLabel nameLabel = ComponentFactory.newLabel(ResourceStrings.getString(1149));

        JLabel classIdLabel = ComponentFactory.newLabel(ResourceStrings.getString(1150));

        JLabel codeTypeLabel = ComponentFactory.newLabel(ResourceStrings.getString(1151));

        JLabel codeBaseLabel = ComponentFactory.newLabel(ResourceStrings.getString(1152));

        JLabel archiveLabel = ComponentFactory.newLabel(ResourceStrings.getString(1153));

        JLabel standbyLabel = ComponentFactory.newLabel(ResourceStrings.getString(1154));

        this.nameField = ComponentFactory.newTextField();

        this.classIdField = ComponentFactory.newTextField();

        this.codeTypeField = ComponentFactory.newTextField();

        this.codeBaseField = ComponentFactory.newTextField();

        this.archiveField = ComponentFactory.newTextField();

        this.standbyField = ComponentFactory.newTextField();

        otherPanel.setLayout(new GridBagLayout());
        (c = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
        c.insets.top = 10;
        c.insets.left = 10;
        c.insets.right = 4;
        otherPanel.add(nameLabel, c);

        addField(otherPanel, c, this.nameField);

        c.insets.top = 6;
        addLabel(otherPanel, c, classIdLabel);

        addField(otherPanel, c, this.classIdField);

        addLabel(otherPanel, c, codeTypeLabel);

        addField(otherPanel, c, this.codeTypeField);

        addLabel(otherPanel, c, codeBaseLabel);

        addField(otherPanel, c, this.codeBaseField);

        addLabel(otherPanel, c, archiveLabel);

        addField(otherPanel, c, this.archiveField);

        // The standby row is written inline so it can take the vertical weight and bottom inset,
        // which pin the earlier rows to the top.
        c.gridwidth = 1;
        c.weightx = 0.0D;
        c.weighty = 1.0D;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 10;
        c.insets.bottom = 10;
        c.insets.right = 4;
        otherPanel.add(standbyLabel, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.right = 10;
        otherPanel.add(this.standbyField, c);

        tabbedPane.addTab(otherPropertiesTabTitle, otherPanel);
        // Opens on the second tab when not editing HTML; the tab order is source, size and
        // position, parameters, then other properties.
        if (!isHtml) {
            tabbedPane.setSelectedIndex(1);
        }
        this.dataField.getDocument().addDocumentListener(new DocumentListener() {
            // Selects the first media type whose extension ends the entered URL.
            private void updateTypeFromUrl() {
                String urlText = mainPanel.dataField.getText();
                for (int i = 0; i < mainPanel.typeCombo.getItemCount(); i++) {
                    Object currentItem;
                    if ((currentItem = mainPanel.typeCombo.getItemAt(i)) instanceof MediaObjectDialog.MediaType) {
                        MediaObjectDialog.MediaType existingMediaType = (MediaObjectDialog.MediaType) currentItem;
                        if (urlText.endsWith("." + existingMediaType.extension)) {
                            // Checking by identity first means typing inside a URL that already
                            // matches does not fire the type listener again on every keystroke.
                            if (mainPanel.typeCombo.getSelectedItem() != currentItem) {
                                mainPanel.typeCombo.setSelectedItem(currentItem);
                            }
                            return;
                        }
                    }
                }
            }

            public final void changedUpdate(DocumentEvent e) {
                updateTypeFromUrl();
            }

            public final void insertUpdate(DocumentEvent e) {
                updateTypeFromUrl();
            }

            public final void removeUpdate(DocumentEvent e) {
                updateTypeFromUrl();
            }
        });
        JLabel typeLabel = ComponentFactory.newLabel(ResourceStrings.getString(1138));

        this.typeCombo = ComponentFactory.newBoxedComboBox();

        // Each settings map becomes one MediaType. addItem selects the first type added, and since
        // the type listener is attached only after this loop, that first selection needs the
        // explicit setup further down.
        for (Map mediaTypeMap : set.getSettingMaps("mediaSettings.multimedia.types")) {
            MediaType mediaType = new MediaType((String) mediaTypeMap.get("name"),
                    (String) mediaTypeMap.get("type"), (String) mediaTypeMap.get("extension"),
                    (String) mediaTypeMap.get("classid"), (String) mediaTypeMap.get("codebase"));

            this.typeCombo.addItem(mediaType);
            // Parameter names are looked up under the type's name, so a type without a name gets
            // no suggestions.
            if (mediaTypeMap.get("name") != null) {
                Iterator mediaTypeOptions = set.getMapList("mediaSettings.multimedia.types.type",
                        (String) mediaTypeMap.get("name")).iterator();

                while (mediaTypeOptions.hasNext())
                {
                    String param;
                    if ((param = (String) ((Map) mediaTypeOptions.next()).get("name")) != null)
                    {
                        mediaType.paramNames.add(param);
                    }
                }
            }
            // Custom parameter names stay allowed unless the setting is exactly the string
            // "false".
            if ("false".equals(mediaTypeMap.get("allowCustomParams")))
            {
                mediaType.allowCustomParams = false;
            }
            mediaType.urlParam = ((String) mediaTypeMap.get("urlParam"));
        }
        this.typeCombo.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                Object selectedItem;
                if ((selectedItem = mainPanel.typeCombo.getSelectedItem()) instanceof MediaObjectDialog.MediaType) {
                    MediaObjectDialog.MediaType mediaType = (MediaObjectDialog.MediaType) selectedItem;
                    // Switching types overwrites whatever the user typed into the class id and
                    // code base fields with the new type's values, including null ones.
                    mainPanel.classIdField.setText(mediaType.classId);
                    mainPanel.codeBaseField.setText(mediaType.codeBase);
                    mainPanel.applyType(mediaType);
                    mainPanel.selectedType = mediaType;
                } else {
                    mainPanel.selectedType = null;
                }
            }
        });
        JButton okButton = ComponentFactory.newButton(ResourceStrings.getString(200));
        JButton cancelButton = ComponentFactory.newButton(ResourceStrings.getString(29));

        JPanel buttonsPanel = ComponentFactory.createButtonPanel(okButton, cancelButton,
                RuntimePlatform.platform);

        // OK and cancel only set the flag and dispose. Reading the values is left to the caller
        // through getAttributes.
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mainPanel.confirmed = true;
                mainPanel.dispose();
            }
        });
        ActionListener cancelAction = new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                mainPanel.confirmed = false;
                mainPanel.dispose();
            }
        };
        cancelButton.addActionListener(cancelAction);

        ComponentFactory.setupDialog(this, cancelAction);

        MediaType selectedMediaType;
        // Repeats the type listener's work for the type that addItem selected at load time, since
        // no action event reached the listener for it. With no types configured the selection is
        // null and this is skipped.
        if ((selectedMediaType = (MediaType) this.typeCombo.getSelectedItem()) != null) {
            this.classIdField.setText(selectedMediaType.classId);
            this.codeBaseField.setText(selectedMediaType.codeBase);
            applyType(selectedMediaType);
            this.selectedType = selectedMediaType;
        }
        Container contentPane;
        (contentPane = getContentPane()).setLayout(new GridBagLayout());
        (c = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
        // The type label and combo form the top row, the tabs take all remaining space, and the
        // button panel sits in the last row at the right.
        c.insets.top = 20;
        c.insets.left = 20;
        c.insets.right = 4;
        contentPane.add(typeLabel, c);

        LayoutHelper.addFieldRow(c, contentPane, this.typeCombo);

        c.gridheight = GridBagConstraints.RELATIVE;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = 10;
        c.insets.left = 20;
        c.insets.bottom = 12;
        contentPane.add(tabbedPane, c);

        c.gridheight = GridBagConstraints.REMAINDER;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.anchor = GridBagConstraints.LINE_END;
        c.fill = GridBagConstraints.NONE;
        c.insets.top = 0;
        c.insets.bottom = 20;
        LayoutHelper.addPaddedComponent(contentPane, buttonsPanel, c);

        // The dialog is fixed at its packed size, which is at least 600 by 400.
        setMinimumSize(new Dimension(600, 400));
        setResizable(false);
        okButton.setDefaultCapable(true);
        // As the root pane's default button, OK is what Enter activates.
        getRootPane().setDefaultButton(okButton);
        pack();
        ComponentFactory.centerDialog(this);
    }

    /**
     * Order matters here. Open edits are committed, the previous type's URL row is dropped, the
     * name suggestions are replaced, and syncUrlParam then adds or updates the new type's URL row
     * from the data field.
     */
    protected final void applyType(MediaType mediaType) {
        if (this.paramTable.getCellEditor() != null) {
            this.paramTable.getCellEditor().stopCellEditing();
        }
        // Only the first row whose name equals the previous URL parameter is removed. When this
        // runs from setAttributes, selectedType is usually already the new type, so its own row is
        // removed and rebuilt.
        if ((this.selectedType != null) && (this.selectedType.urlParam != null)) {
            for (int row = 0; row < this.paramModel.getRowCount(); row++) {
                if (this.selectedType.urlParam.equals(this.paramModel.getValueAt(row, 0)))
                {
                    this.paramModel.removeRow(row);
                    break;
                }
            }
        }
        // When custom parameters are not allowed, the name editor becomes a plain drop-down
        // limited to the listed names.
        this.paramNameCombo.setEditable(mediaType.allowCustomParams);
        this.paramNameModel.removeAllElements();
        for (String paramName : mediaType.paramNames) {
            this.paramNameModel.addElement(paramName);
        }
        syncUrlParam();
    }

    /**
     * Puts a label in one cell without stretching it. It changes the shared constraints, which the
     * next addField call relies on.
     */
    private static void addLabel(JPanel paramsPanel, GridBagConstraints c, Component labelComp) {
        c.gridwidth = 1;
        c.weightx = 0.0D;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets.left = 10;
        c.insets.right = 4;
        paramsPanel.add(labelComp, c);
    }

    /**
     * Ends the current row with the field, which stretches across and takes all the horizontal
     * weight.
     */
    private static void addField(JPanel paramsPanel, GridBagConstraints c, Component compAfterLabel) {
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0D;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets.left = 0;
        c.insets.right = 10;
        paramsPanel.add(compAfterLabel, c);
    }

    // Keeps the selected type's URL parameter row in step with the data field.
    protected final void syncUrlParam() {
        Object selectedItem;
        // Only a MediaType with a URL parameter is synced. Example: a type whose URL parameter is
        // "src" with data "a.swf" makes or updates the row (src, a.swf), matching names exactly
        // and updating only the first such row.
        if (((selectedItem = this.typeCombo.getSelectedItem()) instanceof MediaType)) {
            MediaType mediaType;
            if ((mediaType = (MediaType) selectedItem).urlParam != null) {
                boolean foundParam = false;
                for (int row = 0; row < this.paramModel.getRowCount(); row++) {
                    if (mediaType.urlParam.equals(this.paramModel.getValueAt(row, 0))) {
                        foundParam = true;
                        this.paramModel.setValueAt(this.dataField.getText(), row, 1);
                        break;
                    }
                }
                if (!foundParam) {
                    this.paramModel.addRow(new Object[] { mediaType.urlParam,
                            this.dataField.getText() });
                }
            }
        }
    }

    /**
     * One entry in the type combo; besides the label it carries the values that applyType and the
     * type listener copy into the form.
     */
    public static final class MediaType {
        private String label;
        public final String mimeType;
        public final String extension;
        public final String classId;
        public final String codeBase;
        /**
         * Turned off only by a settings value of "false", and read by applyType to decide whether
         * the name editor accepts typed names.
         */
        public boolean allowCustomParams = true;
        public final List<String> paramNames = new ArrayList();
        /**
         * Name of the parameter that mirrors the data field's URL; null means the type has no such
         * row.
         */
        public String urlParam;

        public MediaType(String label, String mimeType, String extension, String classId,
                String codeBase) {
            this.label = label;
            this.mimeType = mimeType;
            this.extension = extension;
            this.classId = classId;
            this.codeBase = codeBase;
        }

        @Override
        public final String toString() {
            // The combo shows this label, so a type configured without a name appears with null as
            // its text.
            return this.label;
        }
    }
}
