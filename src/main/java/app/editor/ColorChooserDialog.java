package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A modal dialog around a colour chooser. It shows as it is made; once closed, the dialog result
 * is JOptionPane.OK_OPTION (0) when OK was pressed, and the chooser's colour is the one picked.
 */
public final class ColorChooserDialog extends JDialog {

    private final JColorChooser chooser;
    /**
     * Stays cancel unless OK is pressed, so closing the window also counts as cancel.
     */
    private int dialogResult = JOptionPane.CANCEL_OPTION;
    private final HexColorSync hexSync;

    public ColorChooserDialog(Frame owner, JColorChooser chooser) {
        // Modal, so the setVisible call at the end of the constructor returns only once the dialog
        // is closed.
        super(owner, true);
        this.chooser = chooser;
        JButton okButton = ComponentFactory.newButton(ResourceStrings.getString(200));
        JButton cancelButton = ComponentFactory.newButton(ResourceStrings.getString(29));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialogResult = JOptionPane.OK_OPTION;
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().setLayout(new BorderLayout());
        // Six hex digits follow the chooser's colour, and digits typed there set it.
        final JTextField hexField = ComponentFactory.newTextField(6);
        // The document is replaced before the listener is added, since a listener on the old
        // document would not hear typing.
        hexField.setDocument(new HexColorDocument());
        hexSync = new HexColorSync(chooser, hexField);
        hexField.getDocument().addDocumentListener(hexSync);
        // Called once by hand so the field shows the chooser's colour before any change.
        hexSync.stateChanged(null);
        getContentPane().add(hexField, BorderLayout.NORTH);
        // The shared chooser moves into this dialog, because a Swing component has only one
        // parent.
        getContentPane().add(chooser, BorderLayout.CENTER);
        getContentPane().add(ComponentFactory.createButtonPanel(okButton, cancelButton, PlatformHolder.platform), BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /** The chooser serves every dialog, so this one's hex field stops following it. */
    @Override
    public void dispose() {
        chooser.getSelectionModel().removeChangeListener(hexSync);
        super.dispose();
    }

    public int getDialogResult() {
        return dialogResult;
    }

    public Color getColor() {
        return chooser.getColor();
    }
}
