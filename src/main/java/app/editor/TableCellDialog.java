/*
 * Builds a dialog for table cell properties from a map of the selected cells' attributes, then
 * turns the edited widgets back into a list of attribute expressions. The constructor fills each
 * widget from the map. Where the map's "different…" flags show that the cells disagree, it puts
 * the widget into a mixed state: tri-state 1, the message 873 combo entry, or a locked field.
 * collectAttributes reads the same widgets and the same flags through isDifferent. For each part
 * it emits a pair expression to set a value, a key-only expression when the widget is at its
 * default or empty, or nothing when the widget is still mixed. The header check box drives both
 * the axis field and which class model the class combo shows.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Table Cell Properties dialog
 */
public class TableCellDialog extends ImageDialogBase {
    private JLabel titleLabel = ComponentFactory.newLabel();
    private JLabel rowSpanLabel = ComponentFactory.newLabel(Messages.getString(216));
    private JLabel colSpanLabel = ComponentFactory.newLabel(Messages.getString(43));
    private JLabel alignLabel = ComponentFactory.newLabel(Messages.getString(1495));
    private JLabel vAlignLabel = ComponentFactory.newLabel(Messages.getString(322));
    private JLabel sectionLabel = ComponentFactory.newLabel();
    private JLabel idLabel = ComponentFactory.newLabel(Messages.getString(1547));
    private JLabel scopeLabel = ComponentFactory.newLabel(Messages.getString(1241));
    private JLabel axisLabel = ComponentFactory.newLabel(Messages.getString(1242));
    private JLabel classLabel = ComponentFactory.newLabel(Messages.getString(305) + ':');

    /**
     * When checked, the cell may wrap. The constructor checks it unless white-space is "nowrap",
     * and collectAttributes writes white-space nowrap only for state 0.
     */
    private TriStateCheckBox noWrapCheckBox = ComponentFactory.newNamedTriStateCheckBox(
            "jchkNoWrap", Messages.getString(262));
    private JTextField heightField = ComponentFactory.newNarrowTextField("jtxtHeight");
    private JTextField widthField = ComponentFactory.newNarrowTextField("jtxtWidth");
    private JTextField idField = ComponentFactory.newNamedTextField(5, "jtxtID",
            idLabel);
    private JTextField axisField = ComponentFactory.newNamedTextField(5, "jtxtAxis",
            axisLabel);
    private JTextField rowSpanField = ComponentFactory.newNamedTextField(3, "jtxtRowSpan",
            rowSpanLabel);
    private JTextField colSpanField = ComponentFactory.newNamedTextField(3, "jtxtColSpan",
            colSpanLabel);

    private JLabel headersLabel = ComponentFactory.newLabel(Messages.getString(1530));
    private JTextField headersField = ComponentFactory.newTextField(headersLabel);
    private JLabel abbrLabel = ComponentFactory.newLabel(Messages.getString(1461));
    private JTextField abbrField = ComponentFactory.newTextField(abbrLabel);

    private JSeparator backgroundSeparator = ComponentFactory.newSeparator("divBackground");


    private JComboBox widthCombo = ComponentFactory.newNamedComboBox("jcomboWidth");
    private JComboBox heightCombo = ComponentFactory.newNamedComboBox("jcomboHeight");

    private TriStateCheckBox specifyHeightCheckBox = ComponentFactory.newNamedTriStateCheckBox(
            "jchkSpecifyHeight", Messages.getString(228));
    private TriStateCheckBox specifyWidthCheckBox = ComponentFactory.newNamedTriStateCheckBox(
            "jchkSpecifyWidth", Messages.getString(230));
    /**
     * State 2 writes the TH tag and enables the axis field. State 0 writes TD with a key-only
     * axis. State 1, set when the cells mix TD and TH, leaves the tag, the axis and the class
     * alone.
     */
    private TriStateCheckBox headerCheckBox = ComponentFactory.newNamedTriStateCheckBox(
            "jchkHeader", Messages.getString(71));

    private JComboBox alignCombo = ComponentFactory.newLabeledComboBox("jcomboAlign",
            alignLabel);
    private JComboBox vAlignCombo = ComponentFactory.newLabeledComboBox("jcomboVAlign",
            vAlignLabel);
    private JComboBox scopeCombo = ComponentFactory.newLabeledComboBox("jcomboScope",
            scopeLabel);

    private JLabel heightLabel = ComponentFactory.newLabel();
    private JSeparator titleSeparator = new JSeparator();
    private JLabel widthLabel = ComponentFactory.newLabel();
    private JSeparator bottomSeparator = new JSeparator();
    /**
     * Set in the constructor to the combo built by AttributeModelBuilder. HeaderStateListener
     * swaps its model, and collectAttributes expects its selected item to be a ClassItem.
     */
    private JComboBox classCombo;

    /**
     * Keys are plain strings such as "align", HTML and CSS keys, and "different…" string flags
     * that are tested through TableEditor.isTrue.
     */
    private Map<Object, Object> attributes;

    private SizeControl widthController;
    private SizeControl heightController;

    public TableCellDialog(final Frame parent,
            final Map<Object, Object> attributes,
            final com.lorvoria.editlive.common.EditorController editorContext, final EditorDocument editor) {
        super(parent, editorContext);

        this.editor = editor;
        this.attributes = attributes;

        // With mixed background colours, the chooser gets ColorParser's no-change value. Otherwise
        // an existing bgcolor value is handed to setPreviewImage.
        if (isDifferent("differentBGColors"))
            this.colorChooser.setValue(ColorParser.noChange());
        else if (this.attributes.containsKey("bgcolor"))
            this.setPreviewImage(this.attributes.get("bgcolor").toString());

        // Adding the first item to an empty Swing combo model also selects it, so with no "align"
        // key the message 51 entry stays selected. collectAttributes maps the other four entries
        // back to left, right, center and justify.
        this.alignCombo.addItem(Messages.getString(51));
        this.alignCombo.addItem(Messages.getString(97));
        this.alignCombo.addItem(Messages.getString(214));
        this.alignCombo.addItem(Messages.getString(34));
        this.alignCombo.addItem(Messages.getString(95));

        // The value is matched ignoring case. An unmatched value such as "char" falls back to the
        // message 51 entry, which collectAttributes turns into a key-only text-align and a
        // key-only align.
        if (this.attributes.containsKey("align")) {
            final Object o = this.attributes.get("align");

            // When the cells disagree, the marker entry is added and selected. comboAttribute then
            // emits nothing for this combo unless the user picks another entry.
            if (this.isDifferent("differentAligns"))
                TableCellDialog.selectDifferent(this.alignCombo);
            else {
                final String align = o.toString();

                if ("left".equalsIgnoreCase(align))
                    this.alignCombo.setSelectedItem(Messages.getString(97));
                else if ("right".equalsIgnoreCase(align))
                    this.alignCombo.setSelectedItem(Messages.getString(214));
                else if ("center".equalsIgnoreCase(align))
                    this.alignCombo.setSelectedItem(Messages.getString(34));
                else if ("justify".equalsIgnoreCase(align))
                    this.alignCombo.setSelectedItem(Messages.getString(95));
                else
                    this.alignCombo.setSelectedItem(Messages.getString(51));
            }
        }
        this.vAlignCombo.addItem(Messages.getString(51));
        this.vAlignCombo.addItem(Messages.getString(27));
        this.vAlignCombo.addItem(Messages.getString(111));
        this.vAlignCombo.addItem(Messages.getString(249));
        this.vAlignCombo.addItem(Messages.getString(321));

        // This uses the same scheme as align, except that a missing "valign" key selects the
        // message 51 entry explicitly in the else branch.
        if (this.attributes.containsKey("valign")) {
            final Object o = this.attributes.get("valign");

            if (this.isDifferent("differentVAligns"))
                TableCellDialog.selectDifferent(this.vAlignCombo);
            else {
                final String valign = o.toString();

                if ("bottom".equalsIgnoreCase(valign))
                    this.vAlignCombo.setSelectedItem(Messages.getString(27));
                else if ("middle".equalsIgnoreCase(valign))
                    this.vAlignCombo.setSelectedItem(Messages.getString(111));
                else if ("top".equalsIgnoreCase(valign))
                    this.vAlignCombo.setSelectedItem(Messages.getString(249));
                else if ("baseline".equalsIgnoreCase(valign))
                    this.vAlignCombo.setSelectedItem(Messages.getString(321));
                else
                    this.vAlignCombo.setSelectedItem(Messages.getString(51));
            }
        }
        else
            this.vAlignCombo.setSelectedItem(Messages.getString(51));

        // The scope items are the literal attribute values, so comboAttribute gets no decoder and
        // writes the selected text as it stands. For example, "rowgroup" gives scope=rowgroup with
        // no HTML fallback key.
        this.scopeCombo.addItem(Messages.getString(51));
        this.scopeCombo.addItem("row");
        this.scopeCombo.addItem("col");
        this.scopeCombo.addItem("rowgroup");
        this.scopeCombo.addItem("colgroup");

        if (this.attributes.containsKey("scope")) {
            final String scope = (String) this.attributes.get("scope");

            if (this.isDifferent("differentScopes"))
                TableCellDialog.selectDifferent(this.scopeCombo);
            else if ("row".equalsIgnoreCase(scope))
                this.scopeCombo.setSelectedItem("row");
            else if ("col".equalsIgnoreCase(scope))
                this.scopeCombo.setSelectedItem("col");
            else if ("rowgroup".equalsIgnoreCase(scope))
                this.scopeCombo.setSelectedItem("rowgroup");
            else if ("colgroup".equalsIgnoreCase(scope))
                this.scopeCombo.setSelectedItem("colgroup");
            else
                this.scopeCombo.setSelectedItem(Messages.getString(51));
        }
        else
            this.scopeCombo.setSelectedItem(Messages.getString(51));

        this.setTitle(Messages.getString(32));
        this.getContentPane().setLayout(null);
        this.imageLabel.setText(Messages.getString(1458));
        this.titleLabel.setText(Messages.getString(96));
        // Keyboard focus is chained explicitly through setNextFocusableComponent in three runs:
        // align, valign, row span, col span, Specify Width; no wrap, header, scope, id, headers,
        // axis; and browse, abbr.
        this.alignCombo.setNextFocusableComponent(this.vAlignCombo);
        this.vAlignCombo.setNextFocusableComponent(this.rowSpanField);
        // Each size control couples a Specify check box with its numeric field and unit combo.
        // applyMap fills the controls later from the map, and sizeAttribute reads them back.
        this.widthController = SizeControlFactory.createSizeControl(
                this.specifyWidthCheckBox, this.widthField, this.widthCombo, "width",
                this.colSpanLabel, this.specifyHeightCheckBox);
        this.heightController = SizeControlFactory.createSizeControl(
                this.specifyHeightCheckBox, this.heightField,
                this.heightCombo, "height", this.widthCombo, this.noWrapCheckBox);
        this.widthLabel.setText(Messages.getString(260));
        this.heightLabel.setText(Messages.getString(72));
        this.noWrapCheckBox.setNextFocusableComponent(this.headerCheckBox);
        this.headerCheckBox.setNextFocusableComponent(this.scopeCombo);
        this.scopeCombo.setNextFocusableComponent(this.idField);
        this.idField.setNextFocusableComponent(this.headersField);
        this.headersField.setNextFocusableComponent(this.axisField);
        this.rowSpanField.setNextFocusableComponent(this.colSpanField);
        this.rowSpanField.setDocument(new NumericDocument());
        this.rowSpanField.setHorizontalAlignment(JTextField.LEADING);
        this.colSpanField.setNextFocusableComponent(this.specifyWidthCheckBox);
        this.colSpanField.setDocument(new NumericDocument());
        this.colSpanField.setHorizontalAlignment(JTextField.LEADING);
        this.heightField.setDocument(new NumericDocument());
        this.heightField.setHorizontalAlignment(JTextField.LEADING);
        ComponentLabeler.setAccessibleLabel(this.heightField, Messages.getString(72));
        this.widthField.setNextFocusableComponent(this.widthCombo);
        this.widthField.setDocument(new NumericDocument());
        this.widthField.setHorizontalAlignment(JTextField.LEADING);
        ComponentLabeler.setAccessibleLabel(this.widthField, Messages.getString(260));
        this.sectionLabel.setText(Messages.getString(296));
        this.browseButton.setNextFocusableComponent(this.abbrField);

        // This listener only toggles the axis field. The class model is swapped separately by the
        // state listener added further down.
        this.headerCheckBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(final ActionEvent event) {
                onHeaderToggled();
            }
        });

        final Container bounds = this.getContentPane();

        // Construction must run on the Swing event dispatch thread; with assertions enabled, any
        // other thread fails here.
        assert bounds != null;
        assert SwingUtilities.isEventDispatchThread();

        final GridBagHelper gridBagHelper = new GridBagHelper(bounds);

        gridBagHelper.addLabeledSeparator(this.titleLabel,
                this.titleSeparator);
        gridBagHelper.addRow(this.alignLabel, this.alignCombo);
        gridBagHelper.addFullRow(this.specifyWidthCheckBox);
        gridBagHelper.addRow(this.vAlignLabel, this.vAlignCombo);
        gridBagHelper.addPairRow(this.widthField, this.widthCombo);
        gridBagHelper.addRow(this.rowSpanLabel, this.rowSpanField);
        gridBagHelper.addFullRow(this.specifyHeightCheckBox);
        gridBagHelper.addRow(this.colSpanLabel, this.colSpanField);
        gridBagHelper.addPairRow(this.heightField, this.heightCombo);
        gridBagHelper.addRowWithWrap(this.noWrapCheckBox,
                this.headerCheckBox, true);
        gridBagHelper.addRow(this.scopeLabel, this.scopeCombo);
        gridBagHelper.addPairRow(this.idLabel, this.idField);
        gridBagHelper.addRow(this.headersLabel, this.headersField);
        gridBagHelper.addPairRow(this.axisLabel, this.axisField);

        // the class list offers the classes of TD or TH depending on the header state
        final TriStateCheckBox headerBox = this.headerCheckBox;
        // The combo lists the style classes of both TD and TH. createSelectionModels builds a pair
        // of models from the current tag and its tag-qualified class. HeaderStateListener shows
        // the second model in state 2 and the first otherwise, and it disables the combo in the
        // mixed state 1.
        final AttributeModelBuilder classBuilder = new AttributeModelBuilder(
                this.editorContext.getActionHandler(), this.editor);
        final JComboBox box = classBuilder.createStyleCombo(Arrays.asList(
                HTML.Tag.TD, HTML.Tag.TH));
        // qualifiedTagName combines the current tag with its class attribute, and the result picks
        // the initially selected class in the models.
        final HTML.Tag tag = (HTML.Tag) this.attributes
                .get(AttributeSet.NameAttribute);
        final String currentClass = AttributeModelBuilder.qualifiedTagName(tag,
                (String) this.attributes.get(HTML.Attribute.CLASS));
        final Pair models = classBuilder.createSelectionModels(Maybe.some(tag),
                Maybe.some(currentClass), HTML.Tag.TD, HTML.Tag.TH);

        headerBox.addStateListener(new HeaderStateListener(models, box));

        this.classCombo = box;
        gridBagHelper.addLabeledTrailingRow(this.classLabel,
                this.classCombo);
        gridBagHelper.addLabeledSeparator(this.sectionLabel,
                this.backgroundSeparator);
        addToLayout(bounds);
        gridBagHelper.addPanel(this.imagePanel);
        gridBagHelper.addLabeledSeparator(this.imageLabel,
                this.imageSeparator);
        gridBagHelper.addLabeledRow(this.abbrLabel, this.abbrField);
        gridBagHelper.addSeparator(this.bottomSeparator);
        gridBagHelper.addTrailingRow(this.buttonPanel.buildDefaultPanel());
        PanelLayouts.layoutCheckRow(this.imagePanel, this.useImageCheckBox,
                this.imageAddressField, this.browseButton);
        // pack runs after every row has been added, so the dialog is sized to the full layout
        // before it is centred.
        this.pack();
        ComponentFactory.centerDialog(this);


        // For mixed images, the image check box goes to state 1 and the field shows the message
        // 873 text. Otherwise the box is checked and the field becomes editable, holding the
        // stored value passed through CssUrlStripper.stripUrl. collectAttributes wraps the text
        // back in url(...) for state 2.
        if (attributes.containsKey("background"))
            if (isDifferent("differentBackground")) {
                this.useImageCheckBox.setState(1);
                imageAddressField.setText(Messages.getString(873));
            }
            else {
                this.useImageCheckBox.setSelected(true);
                imageAddressField.setEnabled(true);
                imageAddressField.setEditable(true);
                imageAddressField.setText(CssUrlStripper
                        .stripUrl(attributes.get("background").toString()));
            }
        // A span field is filled only when its key exists and the cells agree. Otherwise it stays
        // empty, and fieldAttribute later receives the same flag.
        copyAttributeToField("rowspan", rowSpanField, "differentRowspan", attributes);
        copyAttributeToField("colspan", colSpanField, "differentColspan", attributes);

        if (attributes.containsKey("white-space"))
            if (isDifferent("differentWhite-space"))
                noWrapCheckBox.setState(1);
            else {
                // The check box is the inverse of the attribute: "nowrap" unchecks it, while any
                // other value, or no key at all, checks it.
                final boolean nowrap = "nowrap"
                        .equals(attributes.get("white-space"));

                noWrapCheckBox.setSelected(!nowrap);
            }
        else
            noWrapCheckBox.setSelected(true);

        // With differing ids the field is locked, and collectAttributes then adds no id expression
        // at all.
        if (isDifferent("differentIds")) {
            idField.setEditable(false);
            idField.setEnabled(false);
        }
        else if (attributes.containsKey("id"))
            idField.setText(attributes.get("id").toString());

        // A mixed TD/TH selection leaves the header box in state 1 and disables the axis field. A
        // TH checks the box and enables axis, filling it only when the cells share one axis value.
        if (isDifferent("differentNameAttribute")) {
            headerCheckBox.setState(1);
            updateAxisState();
        }
        else if (attributes.get(AttributeSet.NameAttribute) == HTML.Tag.TH) {
            headerCheckBox.setSelected(true);
            axisField.setEnabled(true);
            axisField.setEditable(true);

            if (attributes.containsKey("axis") && !isDifferent("differentAxes")) {
                final Object o = attributes.get("axis");

                axisField.setText(o.toString());
            }
        }
        else {
            headerCheckBox.setSelected(false);
            updateAxisState();
        }
        // Each size control reads its own keys, plus the given difference flag, from the same map.
        widthController.applyMap(attributes, "differentWidths");
        heightController.applyMap(attributes, "differentHeights");
        if (attributes.containsKey("abbr"))
            abbrField.setText((String) attributes.get("abbr"));
        // A shared headers value fills the field. Differing values lock it, and fieldAttribute
        // receives the differentHeaders flag when collecting.
        if (attributes.containsKey("headers"))
            if (isDifferent("differentHeaders")) {
                headersField.setEnabled(false);
                headersField.setEditable(false);
            }
            else
                headersField.setText((String) attributes.get("headers"));
    }

    /**
     * The check uses map but the value comes from this.attributes; the constructor passes that same
     * map.
     */
    private void copyAttributeToField(final String attribute,
            final JTextField textfield, final String difference,
            final Map<Object, Object> map)
    {
        // TableEditor.isTrue is the same flag test that isDifferent uses, applied here to the
        // passed map.
        if (map.containsKey(attribute) && !TableEditor.isTrue(difference, map))
            textfield.setText((String) attributes.get(attribute));
    }

    /**
     * Disables the axis field. On the Mac platform the field stays editable, so only its enabled
     * flag changes there.
     */
    private void updateAxisState() {
        axisField.setEnabled(false);
        if (!EditorUtils.isMacPlatform())
            axisField.setEditable(false);
    }

    /**
     * Adds the message 873 marker as an extra item and selects it. comboAttribute treats this item
     * as no change and returns an empty list for it.
     */
    private static void selectDifferent(final JComboBox combo) {
        combo.addItem(Messages.getString(873));
        combo.setSelectedItem(Messages.getString(873));
    }

    /**
     * Builds the list in a fixed order: abbr, headers, spans, align, valign, sizes, white-space,
     * scope, id, tag and axis, background colour, background image, then class.
     */
    public final List<AttributeExpression<Object, Object>> collectAttributes() {
        final List<AttributeExpression<Object, Object>> list = new LinkedList<AttributeExpression<Object, Object>>();

        list.addAll(fieldAttribute(abbrField, "abbr", "differentAbbrs"));
        list.addAll(fieldAttribute(headersField, "headers",
                "differentHeaders"));
        list.addAll(fieldAttribute(rowSpanField, HTML.Attribute.ROWSPAN,
                "differentRowspan"));
        list.addAll(fieldAttribute(colSpanField, HTML.Attribute.COLSPAN,
                "differentColspan"));

        // These maps turn the displayed message text back into a CSS value. The message 51 entry
        // is left out because comboAttribute handles it before decoding. For example, picking the
        // message 34 entry yields text-align center plus a key-only HTML align.
        final Map<String, String> alignMap = new HashMap<String, String>();

        alignMap.put(Messages.getString(97), "left");
        alignMap.put(Messages.getString(214), "right");
        alignMap.put(Messages.getString(34), "center");
        alignMap.put(Messages.getString(95), "justify");

        list.addAll(comboAttribute(this.alignCombo, Maybe.some(alignMap),
                CSS.Attribute.TEXT_ALIGN, Maybe.some(HTML.Attribute.ALIGN)));

        final Map<String, String> vAlignMap = new HashMap<String, String>();

        vAlignMap.put(Messages.getString(27), "bottom");
        vAlignMap.put(Messages.getString(111), "middle");
        vAlignMap.put(Messages.getString(249), "top");
        vAlignMap.put(Messages.getString(321), "baseline");
        list.addAll(comboAttribute(
                this.vAlignCombo, Maybe.some(vAlignMap),
                CSS.Attribute.VERTICAL_ALIGN, Maybe.some(HTML.Attribute.VALIGN)));
        // sizeAttribute pairs the CSS width or height with a key-only HTML attribute of the same
        // name.
        list.addAll(sizeAttribute(widthController, CSS.Attribute.WIDTH,
                Maybe.some(HTML.Attribute.WIDTH)));
        list.addAll(sizeAttribute(heightController, CSS.Attribute.HEIGHT,
            Maybe.some(HTML.Attribute.HEIGHT)));

        final List<AttributeExpression<Object, Object>> whiteSpace = new LinkedList<AttributeExpression<Object, Object>>();
        // State 0 (unchecked) forbids wrapping, so CSS white-space nowrap is written together with
        // a key-only HTML nowrap. State 2 writes both as key-only, and state 1 writes nothing.
        final int noWrapState = this.noWrapCheckBox.getState();

        if (noWrapState == 0) {
            whiteSpace.add(AttributeExpression.pairOf(
                    CSS.Attribute.WHITE_SPACE, "nowrap"));
            whiteSpace.add(AttributeExpression.singleOf(HTML.Attribute.NOWRAP));
        }
        else if (noWrapState == 2) {
            whiteSpace.add(AttributeExpression.singleOf(CSS.Attribute.WHITE_SPACE));
            whiteSpace.add(AttributeExpression.singleOf(HTML.Attribute.NOWRAP));
        }
        list.addAll(whiteSpace);
        // There is no decoder and no HTML fallback here: a chosen scope is written as its literal
        // item text.
        list.addAll(comboAttribute(scopeCombo, Maybe.<Map<String, String>> empty(),
                "scope", Maybe.<Object> empty()));

        final List<AttributeExpression<Object, Object>> result = new LinkedList<AttributeExpression<Object, Object>>();

        // An empty id field gives a key-only id; any text becomes the new id value.
        if (!isDifferent("differentIds")) {
            final String id = this.idField.getText();

            result.add(id.isEmpty() ? AttributeExpression
                    .singleOf(HTML.Attribute.ID) : AttributeExpression
                    .pairOf(HTML.Attribute.ID, id));
        }

        // For TH, axis text sets axis. An empty field gives a key-only axis only when the cells
        // agreed on axis, and otherwise writes nothing. TD always gets a key-only axis. State 1
        // writes neither tag nor axis.
        final int state = this.headerCheckBox.getState();

        if (state == 2) {
            result.add(AttributeExpression.pairOf(AttributeSet.NameAttribute,
                    HTML.Tag.TH));

            final String param = this.axisField.getText();

            if (!param.isEmpty())
                result.add(AttributeExpression.pairOf("axis", param));
            else if (!isDifferent("differentAxes"))
                result.add(AttributeExpression.singleOf("axis"));
        }
        else if (state == 0) {
            result.add(AttributeExpression.pairOf(AttributeSet.NameAttribute,
                    HTML.Tag.TD));
            result.add(AttributeExpression.singleOf("axis"));
        }
        list.addAll(result);

        final List<AttributeExpression<Object, Object>> backgroundColor = new LinkedList<AttributeExpression<Object, Object>>();
        // A value starting with "#" is written as CSS background-color, with a key-only bgcolor.
        // Anything else, including null, gives two key-only entries, unless the value equals
        // NO_CHANGE_KEY, in which case nothing is written.
        final String color = this.colorChooser.getValueText();

        if ((color != null) && color.startsWith("#")) {
            backgroundColor.add(AttributeExpression.pairOf(
                    CSS.Attribute.BACKGROUND_COLOR, color));
            backgroundColor.add(AttributeExpression.singleOf(HTML.Attribute.BGCOLOR));
        }
        else if (!ColorPopoutActionList.NO_CHANGE_KEY.equals(color)) {
            backgroundColor.add(AttributeExpression.singleOf(CSS.Attribute.BACKGROUND_COLOR));
            backgroundColor.add(AttributeExpression.singleOf(HTML.Attribute.BGCOLOR));
        }
        list.addAll(backgroundColor);

        final List<AttributeExpression<Object, Object>> backgroundImage = new LinkedList<AttributeExpression<Object, Object>>();
        final int imageState = this.useImageCheckBox.getState();

        // State 2 wraps the field text in url(...), so "img/bg.png" becomes url(img/bg.png). State
        // 0 gives two key-only entries, and state 1 gives nothing.
        if (imageState == 2) {
            final String url = "url(" + this.imageAddressField.getText() + ")";

            backgroundImage.add(AttributeExpression.pairOf(
                    CSS.Attribute.BACKGROUND_IMAGE, url));
            backgroundImage.add(AttributeExpression.singleOf(HTML.Attribute.BACKGROUND));
        }
        else if (imageState == 0) {
            backgroundImage.add(AttributeExpression.singleOf(CSS.Attribute.BACKGROUND_IMAGE));
            backgroundImage.add(AttributeExpression.singleOf(HTML.Attribute.BACKGROUND));
        }
        list.addAll(backgroundImage);

        // The class is skipped in the mixed header state, where HeaderStateListener has disabled
        // the combo. A ClassItem whose class name is null gives a key-only class.
        if (headerCheckBox.getState() != 1) {
            final String className = ((ClassItem) classCombo.getModel()
                    .getSelectedItem()).getClassName();

            list.add((className == null) ? AttributeExpression
                    .singleOf(HTML.Attribute.CLASS) : AttributeExpression
                    .pairOf(HTML.Attribute.CLASS, className));
        }
        return list;
    }

    /**
     * Both the constructor and collectAttributes call this, so a single flag decides both how a
     * widget is filled and whether its value is written.
     */
    private boolean isDifferent(final String key) {
        return TableEditor.isTrue(key, this.attributes);
    }

    /**
     * Passes TableEditor.fieldToAttributeList the field, the attribute key, and whether the cells
     * differed on that attribute.
     */
    private Collection<AttributeExpression<Object, Object>> fieldAttribute(
            final JTextField f, final Object attr, final String cond)
    {
        return TableEditor.fieldToAttributeList(f, attr,
                this.isDifferent(cond));
    }

    /**
     * There are three outcomes, chosen by the selected text. The message 51 entry gives a key-only
     * attr plus key-only defaults. The message 873 marker gives an empty list. Any other entry
     * gives attr paired with its decoded value (or with the text itself when there is no decoder),
     * plus key-only defaults.
     */
    private static Collection<AttributeExpression<Object, Object>> comboAttribute(
            final JComboBox comboBox,
            final Maybe<Map<String, String>> valueDecoder, final Object attr,
            final Maybe<Object> defaultAttributes)
    {
        final List<AttributeExpression<Object, Object>> result = new LinkedList<AttributeExpression<Object, Object>>();
        final String selected = (String) comboBox.getSelectedItem();

        if (selected.equals(Messages.getString(51))) {
            result.add(AttributeExpression.singleOf(attr));
            for (final Object x : defaultAttributes)
                result.add(AttributeExpression.singleOf(x));
        }
        else if (!selected.equals(Messages.getString(873))) {
            result.add(AttributeExpression.pairOf(
                    attr,
                    valueDecoder.mapOr(new Mapper() {

                        @Override
                        public final Object apply(final Object x) {
                            // Looks up the display text in the decoder map; text missing from the
                            // map yields null as the value.
                            return (String) ((Map<?, ?>) x).get(selected);
                        }
                    }, selected)));
            for (final Object x : defaultAttributes)
                result.add(AttributeExpression.singleOf(x));
        }
        return result;
    }

    /**
     * Emits nothing when the control's widgets report mode 1. Otherwise a null value gives a
     * key-only CSS attribute and any other value gives a pair; in both cases the HTML fallback is
     * added key-only.
     */
    private static Collection<AttributeExpression<Object, Object>> sizeAttribute(
            final SizeControl sizeControl, final Object attributeName,
            final Maybe<Object> defaultAttributes)
    {
        final List<AttributeExpression<Object, Object>> list = new LinkedList<AttributeExpression<Object, Object>>();
        final boolean applyFlag = !sizeControl.widgets.hasMode(1);

        if (applyFlag) {
            final String v = sizeControl.getValue();

            list.add((v == null) ? AttributeExpression.singleOf(attributeName)
                    : AttributeExpression.pairOf(attributeName, v));
            for (final Object x : defaultAttributes)
                list.add(AttributeExpression.singleOf(x));
        }
        return list;
    }

    /**
     * Enables the axis field only when the box is both selected and in state 2. An unchecked or
     * mixed box goes through updateAxisState instead.
     */
    final void onHeaderToggled() {
        if (headerCheckBox.isSelected() && (headerCheckBox.getState() == 2)) {
            axisField.setEnabled(true);
            axisField.setEditable(true);
        }
        else
            updateAxisState();
    }

}
