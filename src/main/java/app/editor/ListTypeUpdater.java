/*
 * Points a combo at the selection model for a chosen list style: the Pair's first model for UL,
 * its second for OL.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListStyle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.html.HTML;

final class ListTypeUpdater extends Consumer_<ListStyle> {
    private final JComboBox box;
    private final Pair pair;

    ListTypeUpdater(
            final JComboBox box,
            final Pair pair) {
        this.box = box;
        this.pair = pair;
    }

    @Override
    public void accept(final ListStyle listStyle) {
        if (listStyle.tag.htmlTag == HTML.Tag.UL) {
            box.setEnabled(true);
            box.setModel((ComboBoxModel) pair.first);
        } else if (listStyle.tag.htmlTag == HTML.Tag.OL) {
            box.setEnabled(true);
            box.setModel((ComboBoxModel) pair.second);
        } else {
            // Any other tag is logged at debug level and disables the box, which keeps its
            // previous model.
            ListTypeCombo.log.debug("Expecting OL or UL: " + listStyle);
            box.setEnabled(false);
        }
    }
}
