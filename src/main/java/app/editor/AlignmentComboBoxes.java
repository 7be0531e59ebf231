/*
 * Builds a combo box whose choices are no alignment, left or right, and reads the chosen
 * TextAlignment back wrapped in a Maybe.
 */
package app.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class AlignmentComboBoxes {
    public static Maybe<TextAlignment> getSelectedAlignment(final JComboBox comboBox) {
        return Maybe.<TextAlignment>ofNullable((TextAlignment) comboBox.getSelectedItem());
    }

    public static JComboBox createAlignmentComboBox() {
        // The leading null entry gives the user a way to pick no alignment and is what a fresh box
        // shows selected.
        JComboBox comboBox = ComponentFactory.newComboBox(new DefaultComboBoxModel(new Object[]{null, TextAlignment.Left, TextAlignment.Right}));
        comboBox.setRenderer(new AlignmentComboBox.AlignmentRenderer());
        return comboBox;
    }
}
