/*
 * Base dialog with a labeled input field on the first row and a bottomLabel cell on the second;
 * the subclass supplies the bottomLabel text and the rest of that row. Call layoutComponents
 * first, add further rows with layoutConstraints, then add getButtonPanel. isInputValid reports
 * the button panel's accepted state.
 */
package app.editor;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelDialog extends JDialog {

    // components
    private final JLabel titleLabel = ComponentFactory.newLabel(ResourceStrings
            .getString(1267));
    protected final JLabel bottomLabel = ComponentFactory.newLabel();
    protected final JTextField inputField = ComponentFactory.newTextField();
    /**
     * Left by layoutComponents in the single-cell state used for bottomLabel, so the next
     * component added shares its row.
     */
    protected final GridBagConstraints layoutConstraints = new GridBagConstraints();

    // panels
    private final DialogButtonPanel buttonPanel = new DialogButtonPanel(this);

    public PanelDialog(Frame frame, String string) {
        super(frame, string);
    }

    protected final void layoutComponents() {
        getContentPane().setLayout(new GridBagLayout());
        layoutConstraints.anchor = GridBagConstraints.LINE_START;
        layoutConstraints.insets.top = 14;
        layoutConstraints.insets.left = 20;
        getContentPane().add(titleLabel, layoutConstraints);
        layoutConstraints.gridwidth = GridBagConstraints.REMAINDER;
        layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
        layoutConstraints.insets.left = 8;
        layoutConstraints.insets.right = 20;
        getContentPane().add(inputField, layoutConstraints);
        // Resets the REMAINDER/HORIZONTAL state from the input row, so bottomLabel takes one
        // non-filling cell with an 8 pixel top gap and no right inset.
        layoutConstraints.gridwidth = 1;
        layoutConstraints.fill = GridBagConstraints.NONE;
        layoutConstraints.insets.top = 8;
        layoutConstraints.insets.left = 20;
        layoutConstraints.insets.right = 0;
        getContentPane().add(bottomLabel, layoutConstraints);
    }

    /**
     * Returns what buildDefaultPanel produces; FormDialog adds it once as the last row.
     */
    public final JPanel getButtonPanel() {
        return buttonPanel.buildDefaultPanel();
    }

    public final boolean isInputValid() {
        return buttonPanel.isAccepted();
    }

}
