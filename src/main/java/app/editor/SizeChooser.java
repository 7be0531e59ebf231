/*
 * Builds and drives the image size panel. A keep-ratio check box enables the width and height
 * fields. A second check box, while set, makes an edit to one field rewrite the other using the
 * ratio of a stored size. create lays out the components with MigLayout, fills the fields from the
 * optional initial size, stores that size and wires the listeners. Callers place the panel through
 * controls and read the results through getWidth, getHeight and the check-box getters. Both fields
 * use a NumericDocument and stay disabled until updateEnabled finds the keep-ratio box selected.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;
import net.miginfocom.swing.MigLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * size chooser for images.
 */
public final class SizeChooser {

    private static final Log log = LogFactory.getLog(SizeChooser.class);

    /**
     * Size whose ratio the listener keeps; while empty, edits never update the other field.
     */
    private Maybe<IntSize> sizes = Maybe.empty();
    private final JCheckBox customSizeBox;
    private final JTextField widthField;
    private final JTextField heightField;
    private final JCheckBox keepRatioBox;
    /**
     * Exposes the components so a dialog can add controls.panel to its own layout.
     */
    public final SizeControls controls;

    private SizeChooser(final JCheckBox keepRatio, final JLabel widthLabel, final JTextField widthField, final JLabel heightLabel,
                        final JTextField heightField, final JCheckBox customSizeBox, final JPanel panel) {
        this.widthField = widthField;
        this.heightField = heightField;
        this.keepRatioBox = keepRatio;
        this.customSizeBox = customSizeBox;
        this.controls = new SizeControls(keepRatio, widthLabel, widthField, heightLabel, heightField, customSizeBox, panel);
    }

    public final boolean isKeepRatio() {
        return keepRatioBox.isSelected();
    }

    public final boolean isCustomSize() {
        return customSizeBox.isSelected();
    }

    /**
     * Starts with the custom-size box checked.
     */
    public static SizeChooser createDefault(final Maybe<IntSize> initialSize, final boolean useAsCurrent) {
        return create(initialSize, useAsCurrent, true);
    }

    /**
     * useAsCurrent sets the keep-ratio box's starting state, and with it whether the fields are
     * enabled. initialCustomEnabled sets the custom-size box.
     */
    public static SizeChooser create(final Maybe<IntSize> initialSize, final boolean useAsCurrent, final boolean initialCustomEnabled) {
        final JPanel panel;
        (panel = new JPanel()).setLayout(new MigLayout("insets 0", "[pref!][pref!][fill,grow]", ""));
        panel.add(ComponentFactory.newLabel(ResourceStrings.getString(227)));
        panel.add(new JSeparator(), "span, growx, wrap");
        final JCheckBox keepRatioBox;
        (keepRatioBox = ComponentFactory.newCheckBox(ResourceStrings.getString(229))).setSelected(useAsCurrent);
        panel.add(keepRatioBox, "span, wrap");
        final JLabel widthLabel = ComponentFactory.newLabel(ResourceStrings.getString(260));
        panel.add(widthLabel);
        final JTextField widthField = newSizeField();
        panel.add(widthField, "w 240!");
        final JCheckBox customSizeBox;
        (customSizeBox = ComponentFactory.newCheckBox(ResourceStrings.getString(870))).setSelected(initialCustomEnabled);
        panel.add(customSizeBox, "wrap");
        final JLabel heightLabel = ComponentFactory.newLabel(ResourceStrings.getString(72));
        panel.add(heightLabel);
        final JTextField heightField = newSizeField();
        panel.add(heightField, "w 240!, wrap");
        // The fields are filled before the document listener is attached, so this text triggers no
        // ratio update.
        for (IntSize size : initialSize) {
            heightField.setText(String.valueOf(size.getHeight()));
            widthField.setText(String.valueOf(size.getWidth()));
        }
        final SizeChooser chooser;
        (chooser = new SizeChooser(keepRatioBox, widthLabel, widthField, heightLabel,
                                   heightField, customSizeBox, panel)).setSizes(initialSize);
        // One listener serves both fields and tells them apart by the event's document.
        final DocumentListener listener = new DocumentListener() {
            private void updateSize(final DocumentEvent e) {
                for (IntSize size : chooser.sizes) { // nothing to do while no size is known
                    final Document document = e.getDocument();
                    if (customSizeBox.isSelected()) { // the other field follows only while this box is checked
                        final JTextComponent updatedField;
                        final JTextComponent changedField;
                        final double ratio;
                        if (document == heightField.getDocument()) {
                            updatedField = widthField;
                            changedField = heightField;
                            // Example: with a stored size of 200 by 100, typing 50 into height
                            // gives ratio 2.0 and width 100. Typing 33 into width gives ratio 0.5
                            // and height 16, after truncation.
                            ratio = size.getWidth() / (double) size.getHeight();
                        }
                        else {
                            updatedField = heightField;
                            changedField = widthField;
                            ratio = size.getHeight() / (double) size.getWidth();
                        }
                        try {
                            // The ratio comes from the stored size rather than the current field
                            // values, so repeated edits don't drift. The product is truncated
                            // toward zero.
                            final int updatedValue = (int) (Numbers.parseDouble(changedField.getText(), 0) * ratio);
                            // The listener is detached while the other field is rewritten.
                            // Otherwise that setText would fire this listener again and try to
                            // rewrite the field whose change is still being notified.
                            updatedField.getDocument().removeDocumentListener(this);
                            updatedField.setText(String.valueOf(updatedValue));
                            updatedField.getDocument().addDocumentListener(this);
                        }
                        catch (Exception exception) {
                            // Failures are logged at debug level and otherwise ignored.
                            log.debug("Failed to keep aspect ratio.", exception);
                        }
                    }
                }
            }

            @Override
            public final void insertUpdate(final DocumentEvent e) {
                updateSize(e);
            }

            @Override
            public final void removeUpdate(final DocumentEvent e) {
                updateSize(e);
            }

            @Override
            public final void changedUpdate(final DocumentEvent e) {
                updateSize(e);
            }
        };
        heightField.getDocument().addDocumentListener(listener);
        widthField.getDocument().addDocumentListener(listener);
        // Only the keep-ratio box changes the enabled state; the custom-size box gets no listener
        // here.
        keepRatioBox.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                updateEnabled(widthField, heightField, keepRatioBox, customSizeBox);
            }
        });
        return chooser;
    }

    /**
     * Size fields start disabled, and their default document is swapped for a NumericDocument.
     */
    private static JTextField newSizeField() {
        final JTextField field;
        (field = ComponentFactory.newTextField()).setEnabled(false);
        field.setDocument(new NumericDocument());
        return field;
    }

    /**
     * Changes the ratio used for later edits and reapplies the enabled state; it does not rewrite
     * the field text.
     */
    public final void setSizes(final Maybe<IntSize> sizes) {
        this.sizes = sizes;
        updateEnabled(this.widthField, this.heightField, this.keepRatioBox, this.customSizeBox);
    }

    /**
     * When EditorUtils.isMac is true, disabled fields stay editable; on other platforms they also
     * become read-only. Enabling resets the background to the look and feel's
     * TextField.background.
     */
    private static void updateEnabled(final JTextField widthField, final JTextField heightField, final JCheckBox keepRatioBox, final JCheckBox customSizeBox) {
        final boolean keepRatio = keepRatioBox.isSelected();
        if (keepRatio) {
            widthField.setEnabled(true);
            heightField.setEnabled(true);
            widthField.setEditable(true);
            heightField.setEditable(true);
            final Color bg = UIManager.getColor("TextField.background");
            widthField.setBackground(bg);
            heightField.setBackground(bg);
            customSizeBox.setEnabled(true);
        }
        else {
            widthField.setEnabled(false);
            heightField.setEnabled(false);
            if (!EditorUtils.isMac(RuntimePlatform.platform)) {
                widthField.setEditable(false);
                heightField.setEditable(false);
            }
            customSizeBox.setEnabled(false);
        }
    }

    public final void setWidth(final String text) {
        this.widthField.setText(text);
    }

    public final void setHeight(final String text) {
        this.heightField.setText(text);
    }

    public final boolean isKeepRatioSelected() {
        return this.keepRatioBox.isSelected();
    }

    public final int getWidth() {
        return parseFieldValue(this.widthField);
    }

    public final int getHeight() {
        return parseFieldValue(this.heightField);
    }

    /**
     * Empty text gives 0; any other text that Integer.parseInt rejects throws
     * NumberFormatException.
     */
    private static int parseFieldValue(final JTextField field) {
        final String text;
        return (text = field.getText()).isEmpty() ? 0 : Integer.parseInt(text);
    }
}
