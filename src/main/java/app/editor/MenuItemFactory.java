/*
 * Chooses the menu item class for a LorvoriaAction, exposed both as a static method and as a
 * Mapper.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JMenuItem;

/**
 * Creates menu items.
 */
public final class MenuItemFactory
{
    public static final Mapper<LorvoriaAction, JMenuItem> factory = new Mapper<LorvoriaAction, JMenuItem>() {
        public JMenuItem apply(LorvoriaAction action)
        {
            return create(action);
        } };

    public static JMenuItem create(LorvoriaAction action)
    {
        Object value = action.getValue("showcheckmark");

        // Compared by reference to Boolean.TRUE. Any other value, including null, gives a plain
        // MenuItem.
        if (value == Boolean.TRUE) {
            return new CheckBoxMenuItem(action);
        } else {
            return new MenuItem(action);
        }
    }
}
