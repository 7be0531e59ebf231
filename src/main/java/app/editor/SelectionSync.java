/*
 * Item listener that forces a menu item's selected state back to what its LorvoriaAction reports,
 * so the action, not the click, decides the check.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

/**
 * Ensures that the selected field on an LorvoriaAction and a JMenuItem
 * are kept in sync.
 */
public final class SelectionSync implements ItemListener
{
    private JMenuItem item;

    public SelectionSync(JMenuItem item)
    {
        this.item= item;
        // Registers itself in the constructor, so creating an instance is enough to start syncing.
        this.item.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent event)
    {
        Action action= item.getAction();

        // Items whose action is not a LorvoriaAction are left alone.
        if (action instanceof LorvoriaAction) {
            LorvoriaAction lorvoriaAction= (LorvoriaAction) action;

            ButtonModel model= item.getModel();

            boolean selected= lorvoriaAction.isSelected();

            // Skipped when the states already match, so the ItemEvent that setSelected fires comes
            // back here and stops.
            if (selected != model.isSelected()) {
                model.setSelected(selected);
            }
        }
    }
}
