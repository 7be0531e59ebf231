/*
 * Top-level menu for LorvoriaMenuBar whose text follows its action's name. Setting an action moves
 * a name listener from the old action to the new one. Both that listener and
 * configurePropertiesFromAction pass the name to setDisplayText. setDisplayText swaps reserved
 * menu names for localized strings and turns an ampersand into a mnemonic.
 */
package app.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * A menu used for the LorvoriaMenuBar. <p>Instances are created from the
 * {@link #create(javax.swing.Action)} method.
 */
public final class MenuTextItem extends StyledMenu
{

    /**
     * Private, so instances come only from create, which applies orientation before the action is
     * set.
     */
    private MenuTextItem()
    {
    }

    /**
     * Creates a new MenuTextItem and initializes it with the given action
     *
     * @param action must not be null
     * @return The menu item
     */
    public static MenuTextItem create(Action action)
    {
        MenuTextItem item = new MenuTextItem();

        ComponentFactory.applyOrientation(item);

        item.setAction(action);

        return item;
    }

    // a change listener for updating the name of the menu name
    private final PropertyChangeListener nameListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only NAME changes are handled here, and other properties are ignored.
            if ((evt).getPropertyName().equals(Action.NAME)) {
                setDisplayText((String) evt.getNewValue());
            }
        }
    };

    // The name is applied to the menu item explicitly.
    protected void configurePropertiesFromAction(Action action)
    {
        // Called during setAction, so a new action's name is shown at once. A null name leaves the
        // text the superclass set.
        super.configurePropertiesFromAction(action);

        if (action.getValue(Action.NAME) != null) {
            setDisplayText((String) action.getValue(Action.NAME));
        }
    }

    private void setDisplayText(String name)
    {
        String menuText = name;
        // Reserved names match ignoring case and are replaced by localized text from
        // ResourceStrings. Any other name is used unchanged and must not be null.
        if ("lorvoria_filemenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1233);
        } else if ("lorvoria_editmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1234);
        } else if ("lorvoria_viewmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1235);
        } else if ("lorvoria_insertmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1236);
        } else if ("lorvoria_formatmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1237);
        } else if ("lorvoria_toolsmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1238);
        } else if ("lorvoria_tablemenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1239);
        } else if ("lorvoria_formmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1289);
        } else if ("lorvoria_trackchangesmenu".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1524);
        } else if ("lorvoria_plugins".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1529);
        } else if ("lorvoria_help".equalsIgnoreCase(menuText)) {
            menuText = ResourceStrings.getString(1437);
        }

        // Only the first ampersand counts, and it needs a following character. '&File' gives
        // mnemonic 'F' and text 'File', and 'A&&B' gives mnemonic '&' and text 'A&B'. A trailing
        // ampersand stays in the text with no mnemonic.
        int mnemonicIndex = menuText.indexOf('&');
        if (mnemonicIndex >= 0 && mnemonicIndex + 1 < menuText.length()) {
            setMnemonic(menuText.charAt(mnemonicIndex + 1));

            menuText = menuText.substring(0, mnemonicIndex) + menuText.substring(mnemonicIndex + 1);
        }

        setText(menuText);
    }

    public void setAction(Action builtinAction)
    {
        Action oldAction = getAction();

        if (oldAction != null) {
            // Detaching from the old action stops its name changes from reaching this menu once it
            // is replaced.
            oldAction.removePropertyChangeListener(nameListener);
        }

        super.setAction(builtinAction);

        // Registered after super.setAction, so builtinAction must not be null.
        builtinAction.addPropertyChangeListener(nameListener);
    }
}
