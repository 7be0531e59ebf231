/*
 * Offers a combo box of alignment choices, a null entry followed by five keywords, and draws each
 * entry through a renderer that replaces the raw value with a localized string looked up by
 * numeric index in ResourceStrings. The constructor is private and fixes both model and renderer,
 * so instances come only from create().
 */
package app.editor;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class AlignmentComboBox extends StyledComboBox {

    private AlignmentComboBox() {
        super();
        // The leading null entry gets its own label from the renderer rather than showing as an
        // empty cell.
        setModel(new DefaultComboBoxModel(new String[] { null, "left", "right", "top", "middle", "bottom" }));
        setRenderer(new AlignmentRenderer());
    }

    public static AlignmentComboBox create() {
        return new AlignmentComboBox();
    }

    public static final class AlignmentRenderer extends DefaultListCellRenderer {

        protected AlignmentRenderer() {
            super();
        }

        @Override
        public final Component getListCellRendererComponent(JList list, Object object, int n, boolean isSelected, boolean cellHasFocus) {
            // The superclass call sets colors, border and a default text; the branches below
            // replace only the text, so a value that matches no branch keeps the superclass text.
            super.getListCellRendererComponent(list, object, n, isSelected, cellHasFocus);
            if (object == null) {
                setText(ResourceStrings.getString(51));
            } else if ("left".equals(object) || object == TextAlignment.Left) {
                setText(ResourceStrings.getString(97));
            } else if ("center".equals(object)) {
                setText(ResourceStrings.getString(34));
            } else if ("right".equals(object) || object == TextAlignment.Right) {
                setText(ResourceStrings.getString(214));
            } else if ("top".equals(object)) {
                setText(ResourceStrings.getString(249));
            } else if ("middle".equals(object)) {
                setText(ResourceStrings.getString(111));
            } else if ("bottom".equals(object)) {
                setText(ResourceStrings.getString(27));
            }

            return this;
        }
    }

}
