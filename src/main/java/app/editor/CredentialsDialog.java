package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.registry.Registry;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog to query the user for username and password.
 */
public final class CredentialsDialog extends JDialog {
    private static final Log log = LogFactory.getLog(CredentialsDialog.class);

    // 8 byte cipher key (placeholder)
    private static final byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};

    private final BlockCipher cipher = new BlockCipher();
    private String realm = "";

    private boolean accepted;
    private final JTextField usernameField;
    private final JTextField passwordField;
    private final JTextField domainField;
    private final JLabel domainLabel;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JLabel messageLabel;
    private final JPanel buttonPanel;
    private final JCheckBox rememberCheckBox;


    /**
     * @param message The message to display describing why the username and password are needed.
     * @param realm realm in question
     */
    public CredentialsDialog(String message, String realm) {
        // A null owner frame and the true flag make the dialog modal, so setVisible in showDialog
        // blocks until the dialog is disposed.
        super((Frame) null, ResourceStrings.getString(107), true);
        usernameField = ComponentFactory.newTextField(12);
        passwordField = ComponentFactory.newTwelveColumnPasswordField();
        domainField = ComponentFactory.newTextField(12);
        domainLabel = ComponentFactory.newLabel(ResourceStrings.getString(303), SwingConstants.LEFT);
        okButton = ComponentFactory.newButton(ResourceStrings.getString(200));
        cancelButton = ComponentFactory.newButton(ResourceStrings.getString(29));
        messageLabel = ComponentFactory.newLabel("", SwingConstants.LEFT);
        buttonPanel = new JPanel();
        rememberCheckBox = ComponentFactory.newCheckBox(ResourceStrings.getString(319));
        // Must run before the registry lookup below, which decrypts the stored password with this
        // cipher.
        cipher.setKey(key);

        this.realm = realm;
        // Shared by the cancel button and the dialog's default close action. It disposes without
        // setting accepted, so the dialog reads as declined.
        final ActionListener defaultCancelL = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };

        ComponentFactory.setupDialog(this, defaultCancelL);

        // create a panel to put everything on
        JPanel jp = new JPanel();
        jp.setBorder(new EmptyBorder(15, 15, 10, 15));
        this.setContentPane(jp);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();

        // REMAINDER makes the message span the whole row. Each later label uses RELATIVE and its
        // field uses REMAINDER, which gives two-column rows.
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.weightx = 1.0;
        g.weighty = 0;
        g.insets = new Insets(0, 0, 4, 0);
        g.fill = GridBagConstraints.BOTH;

        // add the label
        messageLabel.setText(message);
        getContentPane().add(messageLabel, g);

        // add the username label and field
        g.gridwidth = GridBagConstraints.RELATIVE;
        g.weighty = 0;
        g.weightx = 0;

        getContentPane().add(ComponentFactory.newLabel(ResourceStrings.getString(254), SwingConstants.LEFT), g);
        g.weightx = 1.0;
        g.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(usernameField, g);

        // add the password label and field
        g.gridwidth = GridBagConstraints.RELATIVE;
        g.weightx = 0;
        getContentPane().add(ComponentFactory.newLabel(ResourceStrings.getString(205), SwingConstants.LEFT), g);
        g.weightx = 1.0;
        g.gridwidth = GridBagConstraints.REMAINDER;

        getContentPane().add(passwordField, g);

        // accept the dialog when OK is pressed or enter is hit in a field
        ActionListener okButtonL = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before dispose so the flag is already true when setVisible returns in
                // showDialog. Enter in either text field accepts as well.
                accepted = true;
                dispose();
            }
        };

        okButton.addActionListener(okButtonL);
        usernameField.addActionListener(okButtonL);
        passwordField.addActionListener(okButtonL);
        cancelButton.addActionListener(defaultCancelL);

        // add the button panel
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        bottomPanel.add(rememberCheckBox);
        buttonPanel.add(bottomPanel);

        JPanel buttonP = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        ComponentFactory.equalizeSizes(okButton, cancelButton);
        // Button order follows the platform: cancel before OK when the VM vendor names Apple, OK
        // first otherwise.
        if (System.getProperty("java.vm.vendor").toLowerCase().contains("apple")) {
            // on a mac, we're system conformant
            buttonP.add(cancelButton);
            buttonP.add(Box.createHorizontalStrut(12));
            buttonP.add(okButton);
        } else {
            buttonP.add(okButton);
            buttonP.add(Box.createHorizontalStrut(12));
            buttonP.add(cancelButton);
        }

        buttonPanel.add(buttonP);

        g.gridwidth = GridBagConstraints.REMAINDER;
        g.gridheight = GridBagConstraints.NONE;
        g.insets = new Insets(0, 0, 0, 0);
        getContentPane().add(buttonPanel, g);

        // pack the dialog and center it in the screen
        accepted = false;
        pack();
        ComponentFactory.centerDialog(this);

        // retrieve the credentials
        try {
            // Registry keys take the form realm:osUser:suffix, so saved credentials are separate
            // per realm and per operating-system user. Any stored entry ticks the remember box, so
            // accepting again keeps them unless the user clears it.
            String username = System.getProperty("user.name");
            Registry registry = EditorController.getRegistry();
            if (registry.contains(this.realm + ':' + username + ':' + PASSWORD_KEY_SUFFIX)) {
                // The password is stored as encrypt output, so it must go through decrypt. A
                // malformed value throws and leaves the field empty.
                this.passwordField.setText(decrypt(registry.getProperty(this.realm + ':' + username + ':' +
                                PASSWORD_KEY_SUFFIX)));
                this.rememberCheckBox.setSelected(true);
            }
            if (registry.contains(this.realm + ':' + username + ':' + USERNAME_KEY_SUFFIX)) {
                this.usernameField.setText(registry.getProperty(this.realm + ':' + username + ':' +
                                USERNAME_KEY_SUFFIX));
                this.rememberCheckBox.setSelected(true);
            }

            if (registry.contains(this.realm + ':' + username + ':' + DOMAIN_KEY_SUFFIX)) {
                this.domainField.setText(registry.getProperty(this.realm + ':' + username + ':' +
                                DOMAIN_KEY_SUFFIX));
                this.rememberCheckBox.setSelected(true);
            }
        } catch (Exception e) {
            // if this failed, who cares. pretend it never happened
            log.debug("Could not retrieve authentication credentials.", e);
        }

        // Fixed component names. Anything that looks the fields up by name depends on these
        // strings.
        usernameField.setName("username");
        passwordField.setName("password");
        domainField.setName("domain");
        domainLabel.setName("domainLabel");
        okButton.setName("ok");
        cancelButton.setName("cancel");
        messageLabel.setName("message");
        buttonPanel.setName("buttons");
        rememberCheckBox.setName("remember");
    }



    public String getUsername() {
        return usernameField.getText();
    }



    public String getPassword() {
        return passwordField.getText();
    }

    public String getDomain() {
        return domainField.getText();
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Overwrites whatever the constructor loaded from the registry.
     */
    public void fillFields(String username, String password, String domain) {
        usernameField.setText(username);
        passwordField.setText(password);
        domainField.setText(domain);
    }

    /**
     * Shows the modal dialog and blocks until it closes. On acceptance it then saves or forgets
     * the credentials for this realm and OS user. Cancelling leaves the registry untouched.
     */
    public void showDialog() {
        // The domain row stays hidden, but getDomain still returns any loaded or filled-in value.
        getContentPane().remove(domainLabel);
        getContentPane().remove(domainField);
        okButton.setDefaultCapable(true);
        // Makes Enter anywhere in the dialog press OK.
        this.getRootPane().setDefaultButton(okButton);
        // Reset so a repeated call does not report an earlier acceptance.
        accepted = false;

        // focus the password field when a username is already filled in
        if (!usernameField.getText().isEmpty()) {
            passwordField.requestFocus();
        }
        // Repack after the domain row is removed.
        pack();

        setVisible(true);
        if (accepted) {
            // An unticked box on accept deletes all three entries, including any loaded in the
            // constructor.
            if (rememberCheckBox.isSelected()) {
                // store the credentials
                try {
                    String username = System.getProperty("user.name");
                    Registry registry = EditorController.getRegistry();
                    // Only the password is encrypted; the username and domain are stored as plain
                    // text.
                    registry.addProperty(
                            this.realm + ':' + username + ':' + PASSWORD_KEY_SUFFIX,
                            encrypt(passwordField.getText())
                    );
                    registry.addProperty(this.realm + ':' + username + ':' + USERNAME_KEY_SUFFIX, usernameField.getText());
                    registry.addProperty(this.realm + ':' + username + ':' + DOMAIN_KEY_SUFFIX, domainField.getText());
                } catch (Exception e) {
                    // if this failed, who cares. pretend it never happened
                    log.debug("Could not store authentication credentials.", e);
                }
            } else {
                // forget the credentials
                try {
                    String username = System.getProperty("user.name");
                    Registry registry = EditorController.getRegistry();
                    registry.removeProperty(this.realm + ':' + username + ':' + PASSWORD_KEY_SUFFIX);
                    registry.removeProperty(this.realm + ':' + username + ':' + USERNAME_KEY_SUFFIX);
                    registry.removeProperty(this.realm + ':' + username + ':' + DOMAIN_KEY_SUFFIX);
                } catch (Exception e) {
                    // if this failed, who cares. pretend it never happened
                    log.debug("Failed to foret authentication credentials.", e);
                }
            }
        }
    }

    /**
     * Convert a byte array to a string so that it can be saved in the
     * registry.
     * @param b byte array
     * @return The corresponding String.
     */
    private static String toCsv(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(Byte.toString(b[i]));
            if (i + 1 < b.length) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Encrypt the input using this class' cipher instance. This is
     * suitable to save in the Registry. The encoding will not contain any
     * characters except commas and numbers. To decrypt the result, use
     * decrypt.
     * @param s string to be encrypted
     * @return An encrypted string.
     */
    private String encrypt(String s) throws Exception {
        byte[] buffer = new byte[8];
        byte[] clearText = s.getBytes("UTF-8");

        StringBuilder sb = new StringBuilder();
        int offset = 0;
        while (offset < clearText.length) {
            for (int i = 0; i < buffer.length; i++) {
                // decrypt strips trailing zero bytes from each block, which removes this padding.
                buffer[i] = offset + i < clearText.length ? clearText[offset + i] : 0;
            }
            offset += buffer.length;
            byte[] encryptedBytes = this.cipher.encrypt(buffer);
            if (sb.length() != 0) sb.append(',');
            sb.append(toCsv(encryptedBytes));
        }
        return sb.toString();
    }

    /**
     *  Decrypt a string previously encrypted by this class. This means
     *  a string of coded, comma separated bytes.
     * @param s the input string
     * @return The decrypted string.
     */
    private String decrypt(String s) throws Exception {
        // build the bytes
        StringTokenizer st = new StringTokenizer(s, ",");
        byte[] bytes = new byte[st.countTokens()];
        for (int i = 0; i < bytes.length; i++) {
            // Accepts -128..127, the signed range that toCsv writes. Any other token throws
            // NumberFormatException.
            bytes[i] = Byte.parseByte(st.nextToken());
        }
        byte[] coded = bytes;
        byte[] buffer = new byte[8];
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        int offset = 0;
        while (offset < coded.length) {
            System.arraycopy(coded, offset, buffer, 0, buffer.length);
            offset += buffer.length;
            byte[] plainBytes = this.cipher.decrypt(buffer);
            int len = plainBytes.length;
            while (len > 0 && plainBytes[len - 1] == 0) len--;
            plain.write(plainBytes, 0, len);
        }
        sb.append(new String(plain.toByteArray(), "UTF-8"));

        Sanitizer.trimWhitespace(sb);
        return sb.toString();
    }

    // key suffixes used for storing credentials in the registry
    private static final String USERNAME_KEY_SUFFIX = "username";
    private static final String PASSWORD_KEY_SUFFIX = "password";
    private static final String DOMAIN_KEY_SUFFIX = "domain";
}
