package app.editor;

import javax.swing.JComboBox;

/**
 * The alignment chooser of the object dialog.
 */
public final class AlignComboFactory {

    /** The values of an object's align attribute, the first (none) leaving it unset. */
    private static final String[] ALIGNMENTS = {"", "left", "right", "top", "middle", "bottom"};

    private AlignComboFactory() {
    }

    /**
     * A combo box whose items are the align attribute's values, so the selected item is written
     * as the attribute as it is.
     */
    public static JComboBox createAlignCombo() {
        // Items appear in the order of ALIGNMENTS, so the empty "none" entry is first.
        final JComboBox combo = ComponentFactory.newComboBox();
        for (String alignment : ALIGNMENTS) {
            // Each item is the literal attribute text; changing one changes what gets written.
            combo.addItem(alignment);
        }
        return combo;
    }
}
