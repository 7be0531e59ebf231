/*
 * Builds the section dialog. Each input is created through ComponentFactory and given a model or
 * document owned by a SectionDialogModel, so the values live in that model and are read back from
 * there rather than from the widgets. The style combo comes from an AttributeModelBuilder for the
 * selected tag and name. All components go into a GridBagLayout through one GridBagConstraints
 * object that is changed between add calls, so each add inherits whatever earlier steps left set.
 * OK-button listeners are attached through addActionListener.
 */
package app.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.HTML;

/**
 *  Implements the Section element dialog in the editor.
 */
public final class SectionDialog extends JDialog
{	
	/**
	 * Both constructors differ only in owner type. buttonHelper's field initializer has already
	 * run when initComponents is called, because field initializers run right after super(owner).
	 */
	public SectionDialog(Dialog owner, SectionDialogModel model, SectionKind section, AttributeModelBuilder builder, String selectedName, HTML.Tag selectedTag)
	{
		super(owner);
		initComponents(model, section, builder, selectedName, selectedTag);
	}
	
	public SectionDialog(Frame owner, SectionDialogModel model, SectionKind section, AttributeModelBuilder builder, String selectedName, HTML.Tag selectedTag)
	{
		super(owner);
		initComponents(model, section, builder, selectedName, selectedTag);
	}

	private void initComponents(SectionDialogModel model, SectionKind section, AttributeModelBuilder builder, String selectedName, HTML.Tag selectedTag)
	{
		setTitle(section.getLabel());
		
		titleLabel = ComponentFactory.newLabel(ResourceStrings.getString(96));

		alignmentLabel = ComponentFactory.newLabel(ResourceStrings.getString(15));

		alignmentCombo = ComponentFactory.newComboBox();
		alignmentCombo.setName("_cmbAlignment");
		// The combo named for alignment is backed by the model's float option list.
		alignmentCombo.setModel(model.getFloatModel());

		specifyWidthCheckBox = ComponentFactory.newCheckBox(ResourceStrings.getString(230));
		specifyWidthCheckBox.setName("_chkSpecifyWidth");
		specifyWidthCheckBox.setModel(model.getSpecifyWidthModel());

		widthField = ComponentFactory.newTextField(5);
		widthField.setHorizontalAlignment(SwingConstants.LEADING);
		widthField.setName("_widthField");
		widthField.setDocument(model.getWidthDocument());
		// From here on, toggling the specify-width checkbox enables or disables this field, and
		// its starting enabled state is taken from the checkbox model now.
		model.bindDependentField(widthField);

		heightInPixelsButton = ComponentFactory.newRadioButton(ResourceStrings.getString(87));
		heightInPixelsButton.setName("_heightInPixels");
		// The pixel and percent models share a ButtonGroup inside the model, so selecting one
		// clears the other.
		heightInPixelsButton.setModel(model.getPixelsModel());

		heightInPercentButton = ComponentFactory.newRadioButton(ResourceStrings.getString(86));
		heightInPercentButton.setName("_heightInPercent");
		heightInPercentButton.setModel(model.getPercentModel());

		styleLabel = ComponentFactory.newLabel(ResourceStrings.getString(1458));

		idLabel = ComponentFactory.newLabel(ResourceStrings.getString(1547));

		idField = ComponentFactory.newTextField();
		idField.setHorizontalAlignment(SwingConstants.LEADING);
		idField.setName("_idField");
		idField.setDocument(model.getIdDocument());

		// The combo built for the selected tag has its model replaced at once by one built for
		// both the selected name and tag.
		floatCombo = builder.createStyleCombo(Collections.singletonList(selectedTag));
		DefaultComboBoxModel styleModel = builder.createComboModelForName(selectedName, selectedTag);
		floatCombo.setModel(styleModel);

		floatLabel = ComponentFactory.newLabel(String.format("%s:", ResourceStrings.getString(305)));

		// This needs buttonHelper to exist already; the panel is added last, on its own bottom
		// row.
		panel = buttonHelper.buildDefaultPanel();

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		gbc.insets.right = 6;
		getContentPane().add(titleLabel, gbc);
		// REMAINDER ends the current row; the reset to 1 that follows starts ordinary cells on the
		// next one.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add(new JSeparator(), gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.insets.top = 14;
		gbc.insets.left = 20;
		gbc.insets.right = 6;
		getContentPane().add(alignmentLabel, gbc);
		gbc.weightx = 1.0;
		gbc.insets.left = 0;
		gbc.insets.right = 0;
		getContentPane().add(alignmentCombo, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.insets.left = 20;
		gbc.insets.right = 20;
		getContentPane().add(specifyWidthCheckBox, gbc);
		gbc.gridwidth = 1;
		gbc.insets.top = 0;
		gbc.insets.right = 0;
		getContentPane().add(ComponentFactory.newLabel(), gbc);
		gbc.insets.left = 0;
		getContentPane().add(ComponentFactory.newLabel(), gbc);
		// The width field spans two rows. gridheight goes back to 1 right after, or every later
		// component would span two rows as well.
		gbc.gridheight = 2;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets.left = 20;
		getContentPane().add(widthField, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets.left = 6;
		gbc.insets.right = 20;
		getContentPane().add(heightInPixelsButton, gbc);
		gbc.insets.top = 6;
		getContentPane().add(heightInPercentButton, gbc);
		gbc.gridwidth = 1;
		gbc.insets.top = 0;
		gbc.insets.left = 20;
		gbc.insets.right = 6;
		getContentPane().add(floatLabel, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		// NONE keeps the style combo at its preferred width, anchored left; fill returns to
		// HORIZONTAL for the rows below.
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add(floatCombo, gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 14;
		gbc.insets.left = 20;
		gbc.insets.right = 6;
		getContentPane().add(styleLabel, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add(new JSeparator(), gbc);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets.left = 20;
		gbc.insets.right = 0;
		getContentPane().add(idLabel, gbc);
		// The id field takes two cells, and an empty label fills the rest of its row.
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets.left = 0;
		getContentPane().add(idField, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets.right = 20;
		getContentPane().add(ComponentFactory.newLabel(), gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets.left = 20;
		// The bottom inset is set only here, after the previous row was closed by REMAINDER, so
		// only the button panel gets the 20-pixel bottom margin.
		gbc.insets.bottom = 20;
		getContentPane().add(panel, gbc);

		// The dialog is sized from these constraints before it is centered.
		pack();
		ComponentFactory.centerDialog(this);
	}

	/**
	 * Listeners are registered through buttonHelper's OK listener list, not on the dialog itself.
	 */
	public final void addActionListener(ActionListener listener)
	{
		buttonHelper.addOkListener(listener);
	}

	private final DialogButtonPanel buttonHelper = new DialogButtonPanel(this);
	private JLabel titleLabel;
	private JLabel alignmentLabel;
	private JComboBox alignmentCombo;
	private JCheckBox specifyWidthCheckBox;
	private JTextField widthField;
	private JRadioButton heightInPixelsButton;
	private JRadioButton heightInPercentButton;
	private JLabel styleLabel;
	private JLabel idLabel;
	private JTextField idField;
	private JPanel panel;
	private JLabel floatLabel;
	/**
	 * This field is public, so code outside can read the chosen style from it.
	 */
	public JComboBox floatCombo;
}// class SectionDialog
