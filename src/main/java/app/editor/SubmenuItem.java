/*
 * Submenu that rebuilds its items from its LorvoriaAction's sub items each time its popup is
 * shown. Content, visibility, location, orientation and the menu selection path all go to one
 * ScrollablePopupMenu, created lazily by getPopupMenu. The items are MenuItem instances, and
 * heading entries are drawn by HeadingMenuItemUI. A disabled placeholder is shown when there are
 * no sub items.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.UIManager;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.PopupMenuUI;

/**
 * A menu whose items are created from the sub items of its action each time it is shown.
 */
public final class SubmenuItem extends StyledMenu
{
    /**
     * Source of the sub items, read again on every show.
     */
    private final LorvoriaAction action;
    /**
     * Null until the first getPopupMenu call, and never replaced afterwards.
     */
    private JPopupMenu popupMenu;

    public static JMenuItem create(LorvoriaAction action) {
        SubmenuItem item = new SubmenuItem(action);
        ComponentFactory.applyOrientation(item);
        item.setAction(action);
        return item;
    }
    
    /**
     * Mapper form of create, for code that maps actions to menu items.
     */
    public static final Mapper<LorvoriaAction, JMenuItem> factory = new Mapper<LorvoriaAction, JMenuItem>() {
        public JMenuItem apply(final LorvoriaAction action)
        {
            return create(action);
        } };

    private SubmenuItem(LorvoriaAction action)
    {
        this.action = action;
    }
    
    public void updateUI()
    {
        // Installs look-and-feel UIs on both this menu and the scrollable popup.
        setUI((MenuItemUI)UIManager.getUI(this));
        getPopupMenu().setUI((PopupMenuUI)UIManager.getUI(getPopupMenu()));
    }

    public boolean isPopupMenuVisible()
    {
        // Visibility is read from the scrollable popup.
        return getPopupMenu().isVisible();
    }

    public void setPopupMenuVisible(boolean visible)
    {
        // Acts only on a real change. It refuses to show a disabled menu but still lets it hide.
        if ((visible != isPopupMenuVisible()) && ((isEnabled()) || (!visible))) {
            if (visible && (isShowing())) {
                // We make sure the menu is populated prior to it being made
                // visible.
                removeAll();
                // The removeAll just above clears the previous show's items, so each show reflects
                // the action's current sub items without duplicates.
                for (LorvoriaAction subAction : this.action.getSubItems()) {
                    final JMenuItem item = new MenuItem(subAction);
                    // Entries whose IS_STYLE_HEADING value is Boolean.TRUE get HeadingMenuItemUI,
                    // which disables them and draws them as labels between separator lines.
                    if (Boolean.TRUE.equals(subAction.getValue("IS_STYLE_HEADING"))) {
                        item.setUI(new HeadingMenuItemUI());
                    }
                    add(item);
                }
                // Zero items means the action gave no sub items, so a disabled placeholder with
                // text from ResourceStrings keeps the popup from being empty.
                if (getItemCount() == 0) {
                    JMenuItem item = ComponentFactory.newMenuItem(ResourceStrings.getString(852));

                    ComponentFactory.applyOrientation(item);

                    item.setEnabled(false);

                    add(item);
                }
            }
            // The superclass then performs the show or hide, and hiding rebuilds nothing.
            super.setPopupMenuVisible(visible);
        }
    }

    public void setMenuLocation(int x, int y)
    {
        super.setMenuLocation(x, y);

        // Moves the scrollable popup as well as the superclass location.
        getPopupMenu().setLocation(x, y);
    }

    public JMenuItem add(JMenuItem menuItem)
    {
        // The add, insert and remove overloads all target the scrollable popup, so content never
        // lands in JMenu's own popup.
        return getPopupMenu().add(menuItem);
    }

    public Component add(Component component)
    {
        getPopupMenu().add(component);
        return component;
    }

    public Component add(Component component, int index)
    {
        getPopupMenu().add(component, index);
        return component;
    }

    public void addSeparator()
    {
        getPopupMenu().addSeparator();
    }

    public void insert(String string, int parameter)
    {
        if (parameter < 0) {
            // Negative indexes are rejected with IllegalArgumentException before reaching the
            // popup.
            throw new IllegalArgumentException("index less than zero.");
        }
        getPopupMenu().insert(ComponentFactory.newMenuItem(string), parameter);
    }

    public JMenuItem insert(JMenuItem menuItem, int parameter)
    {
        if (parameter < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        getPopupMenu().insert(menuItem, parameter);
        return menuItem;
    }

    public JMenuItem insert(Action action, int parameter)
    {
        if (parameter < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        JMenuItem menuItem = ComponentFactory.newMenuItem(action);
        getPopupMenu().insert(menuItem, parameter);
        return menuItem;
    }

    public void insertSeparator(int parameter)
    {
        if (parameter < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        getPopupMenu().insert(new JPopupMenu.Separator(), parameter);
    }

    public void remove(JMenuItem menuItem)
    {
        getPopupMenu().remove(menuItem);
    }

    public void remove(int parameter)
    {
        if (parameter < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        // An index above getItemCount is rejected with IllegalArgumentException.
        if (parameter > getItemCount()) {
            throw new IllegalArgumentException("index greater than the number of items.");
        }
        getPopupMenu().remove(parameter);
    }

    public void remove(Component component)
    {
        getPopupMenu().remove(component);
    }

    public void removeAll()
    {
        getPopupMenu().removeAll();
    }

    public int getMenuComponentCount()
    {
        return getPopupMenu().getComponentCount();
    }

    public Component getMenuComponent(int n)
    {
        return getPopupMenu().getComponent(n);
    }

    public Component[] getMenuComponents()
    {
        return getPopupMenu().getComponents();
    }

    public JPopupMenu getPopupMenu()
    {
        if (popupMenu == null) {
            // The superclass popup is still created once. Then the scrollable popup is made, given
            // this menu as invoker and bound to a fresh popupListener from createWinListener.
            super.getPopupMenu();
            popupMenu = ScrollablePopupMenu.create();
            popupMenu.setInvoker(this);
            popupListener = createWinListener(popupMenu);
        }
        return popupMenu;
    }

    public MenuElement[] getSubElements()
    {
        MenuElement result[] = new MenuElement[1];
        // The scrollable popup is the only child in the menu selection path, so menu navigation
        // enters it.
        result[0] = getPopupMenu();
        return result;
    }

    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);

        // The popup's items are not children of this menu, so orientation is passed to each of
        // them and to the popup here.
        for (int i = 0; i < getMenuComponentCount(); ++i) {
            Component component = getMenuComponent(i);
            component.applyComponentOrientation(o);
        }

        getPopupMenu().setComponentOrientation(o);
    }

    public void setComponentOrientation(ComponentOrientation o)
    {
        super.setComponentOrientation(o);

        // Keeps the scrollable popup's orientation in step with the menu's.
        getPopupMenu().setComponentOrientation(o);
    }
}
