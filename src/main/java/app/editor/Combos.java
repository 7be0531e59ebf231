package app.editor;

import javax.swing.JComboBox;

/**
 * The float style chooser of the media dialogs.
 */
public final class Combos {

    private Combos() {
    }

    /**
     * A combo box offering each float style, the first (none) selected.
     */
    public static JComboBox formatBox() {
        final JComboBox box = ComponentFactory.newComboBox();
        // Items follow the enum's declaration order, and JComboBox selects the first item added.
        for (FloatStyle style : FloatStyle.values()) {
            box.addItem(style);
        }
        return box;
    }

    /**
     * The float style selected in a box made by formatBox, or empty when none is selected.
     */
    public static Maybe<FloatStyle> styleOf(JComboBox box) {
        // The cast fails if the box holds anything but FloatStyle values.
        return Maybe.ofNullable((FloatStyle) box.getSelectedItem());
    }
}
