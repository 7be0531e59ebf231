/*
 * Presents a modal dialog for choosing rows or columns, a count and a position from the top and
 * bottom radios, then reports the choice through getters. After the dialog closes, callers read
 * getResult: 0 means the OK button was used, and 2 means Cancel, an event with no command, or no
 * confirmation at all. The axis radios rewrite the count label and position texts in place.
 * getAxis, getPosition and getCount read the live radio and field state, so they report whatever
 * was left selected even after a cancel.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class RowColumnDialog extends JDialog implements ActionListener {
    private static final Log log = LogFactory.getLog(RowColumnDialog.class);
    private GridBagLayout layout = new GridBagLayout();
    private JRadioButton rowsRadio = ComponentFactory.newRadioButton();
    private JRadioButton columnsRadio = ComponentFactory.newRadioButton();
    private JLabel countLabel = ComponentFactory.newLabel(ResourceStrings.getString(119));
    private JTextField countField = ComponentFactory.newTextField(countLabel);
    private NumericDocument numericDocument = new NumericDocument();
    private JLabel optionLabel = ComponentFactory.newLabel();
    private JRadioButton topRadio = ComponentFactory.newRadioButton();
    private JRadioButton bottomRadio = ComponentFactory.newRadioButton();
    private JButton okButton = ComponentFactory.newButton();
    private JButton cancelButton = ComponentFactory.newButton();
    private JSeparator topSeparator = new JSeparator();
    private JSeparator bottomSeparator = new JSeparator();
    private ButtonGroup axisGroup = new ButtonGroup();
    private ButtonGroup positionGroup = new ButtonGroup();
    private Dimension labelSize;
    /**
     * Starts at 2, so a dialog closed any way other than the OK button reports cancel.
     */
    private int result = 2;

    public RowColumnDialog(final JTextPane p) {
        super(JOptionPane.getFrameForComponent(p), true);

        try {
            setModal(true);
            setResizable(false);
            setTitle(ResourceStrings.getString(92));
            rowsRadio.setText(ResourceStrings.getString(215));
            rowsRadio.setSelected(true);
            rowsRadio.setActionCommand("rowsAction");
            rowsRadio.addActionListener(this);
            getContentPane().setLayout(layout);
            columnsRadio.setText(ResourceStrings.getString(267));
            columnsRadio.setActionCommand("colsAction");
            columnsRadio.addActionListener(this);
            axisGroup.add(rowsRadio);
            axisGroup.add(columnsRadio);
            // The label is measured with both of its texts and fixed at the wider width, so
            // switching between rows and columns does not resize the layout; the height comes from
            // the first text only.
            countLabel.setText(ResourceStrings.getString(118));
            labelSize = countLabel.getPreferredSize();
            countLabel.setText(ResourceStrings.getString(119));
            labelSize = new Dimension((int) Math.max(labelSize.getWidth(), countLabel.getPreferredSize().getWidth()), (int) labelSize.getHeight());
            countLabel.setPreferredSize(labelSize);

            countField.setHorizontalAlignment(SwingConstants.TRAILING);
            countField.setDocument(numericDocument);
            countField.setText("1");
            optionLabel.setText(ResourceStrings.getString(106));
            topRadio.setText(ResourceStrings.getString(13));
            topRadio.setSelected(true);
            bottomRadio.setText(ResourceStrings.getString(21));
            positionGroup.add(topRadio);
            positionGroup.add(bottomRadio);
            okButton.setText(ResourceStrings.getString(200));
            okButton.setActionCommand("okAction");
            okButton.addActionListener(this);
            cancelButton.setText(ResourceStrings.getString(29));
            cancelButton.setActionCommand("cancelAction");
            cancelButton.addActionListener(this);
            ComponentFactory.setupDialog(this, this);
            ComponentFactory.equalizeSizes(cancelButton, okButton);

            final JPanel buttonPanel = new JPanel();
            // With OK as the root pane's default button, pressing Enter confirms.
            okButton.setDefaultCapable(true);
            getRootPane().setDefaultButton(okButton);
            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints g;
            (g = new GridBagConstraints()).gridwidth = 2;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.insets.top = 20;
            g.insets.left = 20;
            getContentPane().add(rowsRadio, g);
            g.insets.left = 14;
            g.insets.right = 20;
            getContentPane().add(columnsRadio, g);
            // gridx 0 starts the count row at the first column, and gridx 2 places the field after
            // the label, which spans two columns.
            g.gridx = 0;
            g.insets.top = 8;
            g.insets.left = 20;
            g.insets.right = 0;
            getContentPane().add(countLabel, g);
            g.gridx = 2;
            g.gridwidth = GridBagConstraints.REMAINDER;
            g.insets.left = 0;
            g.insets.right = 20;
            getContentPane().add(countField, g);
            g.gridx = GridBagConstraints.RELATIVE;
            g.gridwidth = 1;
            g.insets.top = 14;
            g.insets.left = 20;
            g.insets.right = 0;
            getContentPane().add(optionLabel, g);
            g.gridwidth = GridBagConstraints.REMAINDER;
            g.insets.left = 0;
            g.insets.right = 20;
            getContentPane().add(topSeparator, g);
            g.gridx = 0;
            g.anchor = GridBagConstraints.LINE_START;
            g.fill = GridBagConstraints.NONE;
            g.insets.left = 20;
            getContentPane().add(topRadio, g);
            g.gridx = GridBagConstraints.RELATIVE;
            g.insets.top = 6;
            getContentPane().add(bottomRadio, g);
            g.anchor = GridBagConstraints.CENTER;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.gridwidth = GridBagConstraints.REMAINDER;
            g.insets.top = 14;
            getContentPane().add(bottomSeparator, g);

            // On Mac the Cancel button comes first and OK last; on other platforms OK comes first.
            if (EditorUtils.isMac(RuntimePlatform.platform)) {
                buttonPanel.add(cancelButton);
                buttonPanel.add(Box.createHorizontalStrut(6));
                buttonPanel.add(okButton);
            } else {
                buttonPanel.add(okButton);
                buttonPanel.add(Box.createHorizontalStrut(6));
                buttonPanel.add(cancelButton);
            }

            g.gridx = GridBagConstraints.RELATIVE;
            g.gridwidth = GridBagConstraints.REMAINDER;
            g.anchor = GridBagConstraints.LINE_END;
            g.fill = GridBagConstraints.NONE;
            // The bottom inset is set only here, so only the button row gets bottom spacing.
            g.insets.bottom = 20;
            g.insets.right = 20;
            getContentPane().add(buttonPanel, g);
            pack();
            ComponentFactory.centerDialog(this);
            rowsRadio.setName("rowsRadio");
            columnsRadio.setName("columnsRadio");
            countField.setName("numberField");
            topRadio.setName("radioTop");
            bottomRadio.setName("radioBottom");
            okButton.setName("jbtnOk");
            cancelButton.setName("jbtnCancel");

        } catch (Exception e) {
            log.error("Unable to initialise Row/Column properties dialog", e);
        }

    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // An event with no action command is handled like Cancel: the result becomes 2 and the
        // dialog is disposed.
        if (ae.getActionCommand() == null || "cancelAction".equals(ae.getActionCommand())) {
            result = 2;
            dispose();
        } else if ("rowsAction".equals(ae.getActionCommand())) {
            // Switching axis only rewrites texts and the accessible label; the radio selections
            // and the count are kept.
            final String rowsLabel = ResourceStrings.getString(119);
            countLabel.setText(rowsLabel);
            ComponentLabeler.setAccessibleLabel(countField, rowsLabel);
            topRadio.setText(ResourceStrings.getString(13));
            bottomRadio.setText(ResourceStrings.getString(21));
        } else if ("colsAction".equals(ae.getActionCommand())) {
            final String colsLabel = ResourceStrings.getString(118);
            countLabel.setText(colsLabel);
            ComponentLabeler.setAccessibleLabel(countField, colsLabel);
            topRadio.setText(ResourceStrings.getString(98));
            bottomRadio.setText(ResourceStrings.getString(270));
        } else if ("okAction".equals(ae.getActionCommand())) {
            result = 0;
            dispose();
        }
    }

    /**
     * 0 after OK, otherwise 2.
     */
    public final int getResult() {
        return result;
    }

    /**
     * 0 for rows, 1 for columns.
     */
    public final int getAxis() {
        int i = 0;
        if (columnsRadio.isSelected()) {
            i = 1;
        }
        return i;
    }

    /**
     * Checked case by case, this returns 1 whenever bottomRadio is selected, for either axis, and
     * 0 otherwise.
     */
    public final int getPosition() {
        int j = 0;
        if (rowsRadio.isSelected() && bottomRadio.isSelected()) {
            j = 1;
        } else if (columnsRadio.isSelected() && bottomRadio.isSelected()) {
            j = 1;
        } else if (columnsRadio.isSelected() && topRadio.isSelected()) {
            j = 0;
        }
        return j;
    }

    /**
     * Parses the current text on every call; an empty field or digits beyond int range, such as
     * "3000000000", throw NumberFormatException to the caller.
     */
    public final int getCount() {
        return Integer.parseInt(countField.getText());
    }
}
