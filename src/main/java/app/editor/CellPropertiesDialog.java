/*
 * Edits the alignment, size, background color, background image and, for rows, the style class of
 * a table cell or row selection. The constructor reads a map of current values and sets each
 * control from it; keys such as differentAligns or differentSizes mark a value that varies across
 * the selection. buildAttributes reads the controls back into a new map keyed by CSS and HTML
 * attributes, adding the same different* flags for mixed values. The isRow flag picks height over
 * width, leaves vertical alignment out and adds the class box. All layout goes through one
 * GridBagHelper, whose calls must stay in display order.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class CellPropertiesDialog extends ImageDialogBase
{

    // region Instance Fields

    private final boolean isRow;

	// Alignment
    private final JLabel hAlignLabel = ComponentFactory.newLabel(ResourceStrings.getString(1495));
    private JComboBox hAlignBox = ComponentFactory.newLabeledComboBox("_hAlign", hAlignLabel);
    private final JLabel vAlignLabel = ComponentFactory.newLabel(ResourceStrings.getString(322));
    private JComboBox vAlignBox = ComponentFactory.newLabeledComboBox("_vAlign", vAlignLabel);

    private TriStateCheckBox sizeMode;
    private JTextField sizeField;
    private JComboBox unitBox;

	/**
	 * The caller's map; only the constructor reads it, partly through the raw alias map, and
	 * nothing here writes to it.
	 */
	private final Map<Object, Object> attributes;
    private JComboBox classBox;

    /**
     * Wraps sizeMode, sizeField and unitBox. Its getValue joins field text and unit, so 50 and %
     * give 50%. It returns null when the field is empty or the size is not in state 2.
     */
    private SizeControl sizeControl;

    // endregion Instance Fields

    // region Public Methods

    public CellPropertiesDialog(Component parent, Map<Object, Object> attributes, boolean isRow,
                                EditorController editorContext, EditorDocument editor)
    {
        // The frame holding the parent owns the dialog. Fields used from here on, such as
        // colorChooser, imagePanel and useImageCheckBox, are inherited and not declared in this
        // class.
        super(JOptionPane.getFrameForComponent(parent), editorContext);
		this.editor = editor;

		this.isRow = isRow;
		this.attributes = attributes;

        // BG color.
		final Object bgcolorValue = attributes.get("bgcolor");
		// A background color that differs across the selection is shown as parse(null), the same
		// as a missing bgcolor, rather than as one cell's color.
		final ColorParser bgcolor =
				attributes.get("differentBGColors") == null
				? ColorParser.parse(bgcolorValue == null ? null : bgcolorValue.toString())
	            : ColorParser.parse(null);
		colorChooser.setValue(bgcolor);

        // Remaining parts.
        final JLabel appearanceLabel = ComponentFactory.newLabel(ResourceStrings.getString(96));
        final JSeparator appearanceSeparator = new JSeparator(SwingConstants.HORIZONTAL);

        final JLabel imageLabel = ComponentFactory.newLabel(ResourceStrings.getString(296));
        final JSeparator imageSeparator = new JSeparator(SwingConstants.HORIZONTAL);

        // Item order matters only for display: buildAttributes matches the selected text, not its
        // index, so the first item, string 51, is not mapped to any alignment.
        hAlignBox.addItem(ResourceStrings.getString(51));
        hAlignBox.addItem(ResourceStrings.getString(97));
        hAlignBox.addItem(ResourceStrings.getString(214));
        hAlignBox.addItem(ResourceStrings.getString(34));
        hAlignBox.setMinimumSize(hAlignBox.getPreferredSize());

        vAlignBox.addItem(ResourceStrings.getString(51));
        vAlignBox.addItem(ResourceStrings.getString(27));
        vAlignBox.addItem(ResourceStrings.getString(111));
        vAlignBox.addItem(ResourceStrings.getString(249));
        vAlignBox.addItem(ResourceStrings.getString(321));
        vAlignBox.setMinimumSize(vAlignBox.getPreferredSize());

        // Size group, initialized together.

        final int sizeLabelKey = isRow ? 228 : 230;
        final String sizeLabelText = ResourceStrings.getString(sizeLabelKey);

        sizeField = ComponentFactory.newTextField(new NumericDocument(), "", 4, null);
        sizeField.setName("_size");
        ComponentLabeler.setAccessibleLabel(sizeField, sizeLabelText);
        sizeMode = ComponentFactory.newNamedTriStateCheckBox("_specSize", sizeLabelText);
        unitBox = ComponentFactory.newNamedComboBox("_unit");

        final JSeparator sizeSeparator = new JSeparator(SwingConstants.HORIZONTAL);

        final String sizeKey = isRow ? "height" : "width";
        // The hAlignBox and imagePanel arguments bracket the next-focus chain hAlignBox, sizeMode,
        // sizeField, unitBox, imagePanel. The factory also makes clicking sizeMode enable or
        // disable the field and unit box.
        sizeControl = SizeControlFactory.createSizeControl(sizeMode, sizeField, unitBox, sizeKey, hAlignBox, imagePanel);

        final Container contentPane = getContentPane();
        // The helper keeps one constraints object across calls. The order of the helper calls
        // below is therefore the visual order, and each call inherits whatever settings the
        // previous one left.
        final GridBagHelper helper = new GridBagHelper(contentPane);

        helper.addLabeledSeparator(appearanceLabel, appearanceSeparator);
        helper.addRow(hAlignLabel, hAlignBox);
        helper.addFullRow(sizeMode);

        // Rows take an empty filler in place of the vertical alignment row, so vAlignBox is built
        // but never shown for a row.
        if (isRow)
            helper.addFiller();
        else
            helper.addRow(vAlignLabel, vAlignBox);
        helper.addPairRow(sizeField, unitBox);

        if (isRow)
        {
            final AttributeModelBuilder builder =
                    new AttributeModelBuilder(editorContext.getActionHandler(), editor);
            final JComboBox classCombo = builder.createStyleCombo(FixedLists.listOf(HTML.Tag.TR, HTML.Tag.TD, HTML.Tag.TH));

            final HTML.Tag tagType = (HTML.Tag) attributes.get(AttributeSet.NameAttribute);
            // The current class, qualified by the element's tag from NameAttribute, is passed with
            // that tag to the builder that makes the selection model.
            final Maybe<String> clazz = Maybe.some(AttributeModelBuilder.qualifiedTagName(tagType, (String) attributes.get(HTML.Attribute.CLASS)));
            final ComboBoxModel selectionModel = builder.createComboModelForSet(clazz, tagType);
            classCombo.setModel(selectionModel);

            // Any different class
            if (attributes.get("differentClass") != null)
            {
                final LorvoriaAction action = new LorvoriaAction();
                action.putValue("Name", ResourceStrings.getString(873));
                classCombo.getModel().setSelectedItem(action);
            }

            classBox = classCombo;
            final JLabel classLabel = ComponentFactory.newLabel(ResourceStrings.getString(305) + ':');
            helper.addLabeledTrailingRow(classLabel, classBox);
        }

        helper.addLabeledSeparator(imageLabel, imageSeparator);
        {
            addToLayout(contentPane);
		    helper.addPanel(imagePanel);
        }
        helper.addSeparator(sizeSeparator);
        helper.addTrailingRow(buttonPanel.buildDefaultPanel());
        PanelLayouts.layoutCheckRow(imagePanel, useImageCheckBox, imageAddressField, browseButton);

        pack();

		final Map map = attributes;
		// When one background is shared, the image check box is selected and the stripped URL
		// shown. When backgrounds differ, the box is put in state 1 and string 873 shown.
		// buildAttributes wraps the field text back into url form.
		if (map.get("differentBackground") == null)
		{
			if (map.get("background") != null)
			{
				useImageCheckBox.setSelected(true);
				imageAddressField.setEnabled(true);
				imageAddressField.setEditable(true);

				imageAddressField.setText(CssUrlStripper.stripUrl(map.get("background").toString()));
			}
		} else
		{
			// State 1 marks values that differ across the selection.
			useImageCheckBox.setState(1);
			imageAddressField.setText(ResourceStrings.getString(873));
		}

		// Align values match case-insensitively, so LEFT selects string 97 and buildAttributes
		// turns it back into left. For a mixed selection, string 873 is appended and selected.
		// buildAttributes matches none of its cases for it, so the result is a null TEXT_ALIGN.
		if (map.get("differentAligns") == null)
		{
			if (map.get("align") != null)
			{
				final String align = map.get("align").toString();

				if ("left".equalsIgnoreCase(align))
					hAlignBox.setSelectedItem(ResourceStrings.getString(97));

				else if ("right".equalsIgnoreCase(align))
					hAlignBox.setSelectedItem(ResourceStrings.getString(214));

				else if ("center".equalsIgnoreCase(align))
					hAlignBox.setSelectedItem(ResourceStrings.getString(34));
			}
		} else
		{
			hAlignBox.addItem(ResourceStrings.getString(873));
			hAlignBox.setSelectedItem(ResourceStrings.getString(873));
		}

		// Same pattern for vertical alignment, with baseline added. A mixed selection again yields
		// a null VERTICAL_ALIGN for a cell.
		if (map.get("differentVAligns") == null)
		{
			if (map.get("valign") != null)
			{
				final String valign = map.get("valign").toString();

				if ("top".equalsIgnoreCase(valign))
					vAlignBox.setSelectedItem(ResourceStrings.getString(249));

				else if ("bottom".equalsIgnoreCase(valign))
					vAlignBox.setSelectedItem(ResourceStrings.getString(27));

				else if ("middle".equalsIgnoreCase(valign))
					vAlignBox.setSelectedItem(ResourceStrings.getString(111));

				else if ("baseline".equalsIgnoreCase(valign))
					vAlignBox.setSelectedItem(ResourceStrings.getString(321));
			}
		} else
		{
			vAlignBox.addItem(ResourceStrings.getString(873));
			vAlignBox.setSelectedItem(ResourceStrings.getString(873));
		}

        // Parses width or height, as chosen at construction, and sets the check box state, field
        // text and unit from it, with differentSizes marking a mixed size.
        sizeControl.applyMap(map, "differentSizes");

        if (isRow)
			setTitle(ResourceStrings.getString(871));
		else
			setTitle(ResourceStrings.getString(872));
        ComponentFactory.centerDialog(this);
    }

    // endregion Public Methods

	public final Map<Object, Object> buildAttributes()
	{
		// Starts empty, so only the entries put below reach the caller. TEXT_ALIGN is always put,
		// possibly as null, and VERTICAL_ALIGN is put for cells only.
		final Map<Object, Object> map = new HashMap<Object, Object>();

		//для TR нельзя задавать вертикальное выравнивание
		if (!isRow)
		{
			// Reverse of the constructor's mapping. Any text outside the four known strings,
			// including string 51 and the mixed item 873, yields null.
			final String valign = vAlignBox.getSelectedItem().toString();
			String out_val = null;

			if (valign.equals(ResourceStrings.getString(249)))
				out_val = "top";
			else if (valign.equals(ResourceStrings.getString(27)))
				out_val = "bottom";
			else if (valign.equals(ResourceStrings.getString(111)))
				out_val = "middle";
			else if (valign.equals(ResourceStrings.getString(321)))
				out_val = "baseline";

			map.put(CSS.Attribute.VERTICAL_ALIGN, out_val);
		}

		String halign = hAlignBox.getSelectedItem().toString();

		String out_val = null;
		// An align value the constructor did not recognise leaves the earlier selection in place,
		// and any item other than strings 97, 214 and 34 maps here to null.
		if (halign.equals(ResourceStrings.getString(97)))
			out_val = "left";
		else if (halign.equals(ResourceStrings.getString(214)))
			out_val = "right";
		else if (halign.equals(ResourceStrings.getString(34)))
			out_val = "center";

		map.put(CSS.Attribute.TEXT_ALIGN, out_val);

		// State 2 is specified, state 1 marks values that differ across the selection.
		final int mode = sizeMode.getState();
		// Example: state 2 with field 50 and unit px puts 50px under WIDTH for a cell. State 2
		// with an empty field puts null. State 0 puts no size entry.
		if (mode == 2)
		{
			String out = sizeControl.getValue();
			CSS.Attribute attr = isRow ? CSS.Attribute.HEIGHT : CSS.Attribute.WIDTH;
			map.put(attr, out);
		}
		else if (mode == 1)
		{
			map.put("differentSizes", "true");
		}

		// Three cases: the text 51 leaves the color out, string 873 flags a mixed color, and any
		// other text is written as BACKGROUND_COLOR exactly as given.
		final String col = colorChooser.getValueText();
		final String defaultColor = ResourceStrings.getString(51);
		final String differentColor = ResourceStrings.getString(873);
		if (!defaultColor.equals(col))
		{
			if (differentColor.equals(col))
			{
				map.put("differentBGColors", "true");
			} else
			{
				map.put(CSS.Attribute.BACKGROUND_COLOR, col);
			}
		}

		// State 0 adds no background image entry at all. State 2 wraps the field text, which the
		// constructor had stripped, back into url form.
		if (useImageCheckBox.getState() == 2)
		{
			final String stateBGimage = CssUrlUtil.wrapUrl(imageAddressField.getText());
			map.put(CSS.Attribute.BACKGROUND_IMAGE, stateBGimage);
		}
		else if (useImageCheckBox.getState() == 1)
		{
			map.put("differentBackground", "true");
		}

		if (isRow)
		{
			// Only rows have a classBox. The placeholder action that the constructor selects,
			// named by string 873, leaves the class out of the map.
			if (!((LorvoriaAction) classBox.getSelectedItem())
					.getValue("Name").equals(ResourceStrings.getString(873)))
			{
				final String className = ((ClassItem) classBox.getModel().getSelectedItem()).getClassName();
				map.put(HTML.Attribute.CLASS, className);
			}
		}
		return map;
	}
}
