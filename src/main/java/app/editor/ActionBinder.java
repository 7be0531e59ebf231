/*
 * Keeps a menu item and the LorvoriaAction it shows in step. bindAction registers this binder on
 * an action, and propertyChange then pushes selection, colour and mnemonic changes onto the item.
 * syncFrom copies the same state once when the item is configured. paintColorBar draws the stored
 * colour over the item, so callers run it after their own painting.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * ActionBinder is responsible for binding menu items to their action, synchronizing the state of the action
 * with the displayed state of the menuitem.
 */
public final class ActionBinder implements PropertyChangeListener
{
    private JMenuItem item;

    private Color color;

    /**
     * When false, selection changes from the action are ignored, so a plain menu item never shows
     * a check.
     */
    private final boolean showsCheck;

    public ActionBinder(JMenuItem item, boolean showsCheck)
    {
        this.item = item;
        this.showsCheck = showsCheck;
        // The SelectionSync registers itself as an item listener on the item, so no reference to
        // it is kept here.
        new SelectionSync(item);
    }

    public void bindAction(LorvoriaAction action)
    {
        Action oldAction = item.getAction();

        if (oldAction != null) {
            oldAction.removePropertyChangeListener(this);
        }

        action.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();

        if (property.equals("selected")) {
            if (showsCheck) {
                Object newValue = evt.getNewValue();

                // A null or non-Boolean value deselects the item.
                item.setSelected(Boolean.TRUE.equals(newValue));
            }
        } else if (property.equals("color")) {
            // A null colour here turns the bar off, whereas syncFrom ignores a null colour and
            // keeps the old one.
            color = (Color) evt.getNewValue();
        } else if (property.equals(Action.NAME)) {
            LorvoriaAction action = (LorvoriaAction) item.getAction();
            // The new name is applied to the item's current action.
            action.setMnemonicFromString((String) evt.getNewValue());
        }
    }

    public void paintColorBar(Graphics g)
    {
        if (color != null) {
            // Fills the item inset by 3 pixels on each side, so a 100 by 20 item gets a 94 by 14
            // bar at (3, 3).
            GraphicsUtil.fillRectangleColor(g, 3, 3, item.getWidth() - 6, item.getHeight() - 6, color);
        }
    }

    public void syncFrom(LorvoriaAction action)
    {
        if (showsCheck) {
            item.setSelected(action.isSelected());
        }

        Object color = action.getValue("color");

        if (color != null) {
            this.color = (Color) color;
        }
    }
}
