/*
 * Asks for a count and a direction, columns or rows, and hands the answer to a callback. open only
 * constructs the dialog. The constructor builds a numeric field preset to 2, two grouped radio
 * buttons whose listener swaps the count label text, and OK and Cancel buttons in a
 * platform-dependent order. onOk and onCancel both go through closeWith, which disposes the dialog
 * and then passes the callback a Maybe. That Maybe is empty on cancel or for a count below 2;
 * otherwise it holds the count with true for columns.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class TableInsertDialog extends JDialog
{
    /**
     * Receives the result on close; in the pair, the Boolean is true when columns were chosen.
     */
    private final ValueConsumer<Maybe<Pair<Integer, Boolean>>> callback;
    private final JTextField countField;
    private  JRadioButton columnsRadio;
    private JLabel countLabel;

    /**
     * Shared by both radio buttons, so a click on either sets the label from whether columns is
     * selected.
     */
    private final ActionListener radioListener = new ActionListener()
    {
        public final void actionPerformed(ActionEvent evt)
        {
            countLabel.setText(columnsRadio.isSelected() ? ResourceStrings.getString(118) : ResourceStrings.getString(119));
        }
    };

    // region Private Methods

    private TableInsertDialog(Frame parent, ValueConsumer<Maybe<Pair<Integer, Boolean>>> callback)
    {
        super(parent);

        countField = ComponentFactory.newTextField(5);
        countField.setName("txtNumber");
        // The document is installed before setText, so the preset 2 goes into the NumericDocument
        // rather than into the field's earlier document.
        countField.setDocument(new NumericDocument());
        countField.setText("2");

        this.callback = callback;
		// The listener given here routes to onCancel, the same path as the Cancel button.
		ComponentFactory.setupDialog(this, new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				onCancel();
			}
		});
		DialogUtil.installKeyBindings(this);
		setResizable(false);

        setTitle(ResourceStrings.getString(297));

        columnsRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(301));
        columnsRadio.setName("radioColumns");
        columnsRadio.addActionListener(radioListener);

        final JRadioButton rowsRadio = ComponentFactory.newRadioButton(ResourceStrings.getString(302));
        rowsRadio.setName("radioRows");
        rowsRadio.addActionListener(radioListener);

        final ButtonGroup group = new ButtonGroup();
        group.add(columnsRadio);
        group.add(rowsRadio);
        columnsRadio.setSelected(true);

        // Size the label to fit either of its texts.
        countLabel = ComponentFactory.newLabel(ResourceStrings.getString(119));
        final Dimension d1 = countLabel.getPreferredSize();
        // The label ends up showing string 118, the text the listener uses for columns.
        // setSelected on the columns radio fires no action event, so the label must be set by hand
        // here.
        countLabel.setText(ResourceStrings.getString(118));
        final Dimension d2 = countLabel.getPreferredSize();
        countLabel.setPreferredSize(ComponentFactory.maxDimension(d1, d2));

        final JSeparator separator = new JSeparator();

        final JButton okButton = ComponentFactory.newButton(ResourceStrings.getString(200));
        okButton.setName("btnOk");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onOk();
            }
        });

        final JButton cancelButton = ComponentFactory.newButton(ResourceStrings.getString(29));
        cancelButton.setName("btnCancel");
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                onCancel();
            }
        });

        ComponentFactory.equalizeSizes(cancelButton, okButton);

        // Buttons: Trailing, ordered depending on platform.
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setName("buttons");
		// On the Mac platform, Cancel comes before OK; elsewhere, OK comes first.
		if (RuntimePlatform.platform.os == OperatingSystem.MAC)
		{
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		} else
		{
            buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}
        okButton.setDefaultCapable(true);
        // OK is the root pane's default button, so Enter runs onOk.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new GridBagLayout());
        // One constraints object is reused, and each insets field keeps its last value until set
        // again, so the order of the assignments below decides every row's spacing.
        final GridBagConstraints gbc = new GridBagConstraints();

        // Columns row
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.right = 20;
        getContentPane().add(columnsRadio, gbc);

        // Rows row
        gbc.insets.top = 6;
        getContentPane().add(rowsRadio, gbc);

        // Label for number.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // With gridwidth RELATIVE, the label is next-to-last in its row, and the field added next
        // with REMAINDER ends that row.
        gbc.insets.top = 14;
        gbc.insets.right = 0;
        getContentPane().add(countLabel, gbc);

        // Number field.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(countField, gbc);

        // Separator
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 20;
        gbc.insets.bottom = 14;
        getContentPane().add(separator, gbc);

        // Buttons
        gbc.gridheight = GridBagConstraints.REMAINDER;
        // Combined with gridheight REMAINDER, this makes the button panel the last row; weight 1,
        // LINE_END and no fill push it to the trailing edge.
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.bottom = 14;
        getContentPane().add(buttonPanel, gbc);

        pack();
		ComponentFactory.centerDialog(this);
    }

    // endregion Private Methods

    // region Public Methods

    public static TableInsertDialog open(Frame parent, ValueConsumer<Maybe<Pair<Integer, Boolean>>> callback)
    {
        // Does not call setVisible; it returns the built, packed and centered dialog.
        return new TableInsertDialog(parent, callback);
    }

    // endregion Public Methods

    public void onOk()
    {
        final boolean addColumns = columnsRadio.isSelected();

        final String countText = countField.getText();
        final int count = NumberParser.parseIntOrDefault(countText, 0);

        // The count must exceed 1. Text 3 with columns selected gives some(3, true), while 1, 0 or
        // the parse default all give an empty result.
        if (count > 1)
            closeWith(Maybe.some(Pair.of(count, addColumns)));
        else
            closeWith(Maybe.<Pair<Integer, Boolean>> empty());
    }

    private void closeWith(Maybe<Pair<Integer, Boolean>> result)
    {
        // dispose runs first, so the dialog is already closed when the consumer sees the result.
        dispose();
        callback.accept(result);
    }

    public void onCancel()
    {
        closeWith(Maybe.<Pair<Integer, Boolean>> empty());
    }
}
