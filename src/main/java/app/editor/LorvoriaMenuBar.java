/*
 * Menu bar that builds its top-level menus from MenuEntry data, either at once or on a background
 * thread. Each entry becomes a MenuTextItem filled by ToolbarMenus.addGroups. The bar adds each
 * menu only through Dispatch.runNowOrLater, and the optional callback is dispatched the same way
 * afterwards. When the config enables the new menu bar look, the bar and every menu added to it
 * get a fixed background.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * This is our special subclass of the JMenuBar, which gives callers the ability to add the menus
 * on a background thread instead of immediately.
 */
public final class LorvoriaMenuBar extends JMenuBar
{
    // the callback to be run when the menus have been added
    private ThunkAction callback;

    /**
     * Used only when menuBarNewUI is set in the style settings.
     */
    private static final Color background = new Color(0xe0e2eb);

    private final StyleSettings config;

    public LorvoriaMenuBar(ConfigItem config, List<MenuEntry> menus, boolean lazyLoaded, ThunkAction callback,
                    PlatformInfo context)
    {
        ComponentFactory.applyOrientation(this);
        this.callback = callback;

        // Must be set before applyBackground runs and before menus are added, since both read it.
        this.config = StyleFactory.fromConfig(config, context);

        applyBackground(this);

        ThunkAction delegate = new ThunkAction()
        {
            public void run()
            {
                addMenus(menus, context);
            }
        };

        if (lazyLoaded) {
            // Lazy loading runs addMenus on a background thread wrapped by
            // SafeExecution.guardAction, so the constructor need not wait for it.
            BackgroundRunner.startThread(SafeExecution.guardAction(delegate));
        } else {
            delegate.run();
        }
    }

    public JMenu add(JMenu menu)
    {
        applyBackground(menu);
        return super.add(menu);
    }

    private void applyBackground(JComponent component)
    {
        if (config.menuBarNewUI) {
            component.setBackground(background);
        }
    }

    // this is where we add the given menus for display
    protected void addMenus(List<MenuEntry> menus, PlatformInfo context)
    {
        Iterator<MenuEntry> mIt = menus.iterator();
        while (mIt.hasNext()) {
            MenuEntry entry = mIt.next();

            final MenuTextItem item = MenuTextItem.create(entry.getAction().getAction());

            List<List<ActionEntry>> groups = entry.getGroups();

            // Entries with no groups produce no menu at all.
            if (!groups.isEmpty()) {
                ToolbarMenus.addGroups(item, groups);

                final PlatformInfo ctx = context;

                // Adding to the bar is handed to Dispatch.runNowOrLater because this method may
                // run on the background thread.
                Dispatch.runNowOrLater(new ThunkAction()
                {
                    public void run()
                    {
                        boolean useTextForMenuItems = EditorUtils.isMac(ctx);
                        if (useTextForMenuItems) {
                            // On Mac the mnemonic is cleared with -1.
                            item.setMnemonic(-1);
                        }

                        add(item);
                    }
                });
            }
        }

        // The callback is dispatched only after the add of every menu has been handed to
        // Dispatch.runNowOrLater.
        if (callback != null) {
            Dispatch.runNowOrLater(callback);
        }
    }
}
