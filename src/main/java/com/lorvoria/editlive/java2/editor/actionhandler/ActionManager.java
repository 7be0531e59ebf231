/*
 * Builds, names and hands out the editor's Swing actions, and turns the editor's configuration
 * into menu bar, toolbar and shortcut-menu structures made of ActionEntry groups. An action is
 * found by a normalized name: lookupAction checks the actionsById map first and otherwise falls
 * back to a RegisteringActionSupplier. buildAction holds the built-in names and passes any other
 * name to the plugin sources in their list order. Each action's enabled state comes from enabled
 * filters registered with the shared EditorEventBroadcaster, and a click is turned into a
 * TextEvent sent back through that same broadcaster. Config-driven entries go through
 * createAction, which customizes a found or generic action and registers it under its normalized
 * "name".
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.insertHTML.InsertHTML;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.AcceleratorBinder;
import com.lorvoria.editlive.mode.EditorMode;

import app.editor.ActionEntry;
import app.editor.AboutActions;
import app.editor.AlignIndentMenu;
import app.editor.FixedLists;
import app.editor.CachedHttpManager;
import app.editor.CapsuleActions;
import app.editor.CheckedStateListener;
import app.editor.CheckerMenu;
import app.editor.CustomAction;
import app.editor.DelegatingAction;
import app.editor.EditActions;
import app.editor.PlatformInfo;
import app.editor.EditorEventBroadcaster;
import app.editor.EventFactory;
import app.editor.FileActions;
import app.editor.FontActions;
import app.editor.FontStyleActions;
import app.editor.HelpAction;
import app.editor.HelpMenu;
import app.editor.UrlEncoder;
import app.editor.IconLibrary;
import app.editor.ListConcat;
import app.editor.ListMenu;
import app.editor.Lists;
import app.editor.ListSplits;
import app.editor.Maps;
import app.editor.Maybe;
import app.editor.MathFlowReflector;
import app.editor.MediaActions;
import app.editor.Memoize;
import app.editor.MenuEntry;
import app.editor.Mapper;
import app.editor.NameSwitchAction;
import app.editor.ActionIconListener;
import app.editor.PageMenu;
import app.editor.Pair;
import app.editor.PluginManager;
import app.editor.PluginSource;
import app.editor.ResourceStrings;
import app.editor.SectionActions;
import app.editor.SelectionFilters;
import app.editor.TableActionFactory;
import app.editor.ToolbarSubItemsAction;
import app.editor.TextFormatMenuActions;
import app.editor.Thunk;
import app.editor.TrackChangesToggleAction;
import app.editor.ParagraphMarkerToggleAction;
import app.editor.ToggleableFilter;
import app.editor.TypeCasts;
import app.editor.ActionListenerWrapper;
import app.editor.ArgumentCheck;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Manager for the tree of actions, this is where we get most of our actions
 * from.
 */
public class ActionManager {

    /**
     * Declared ahead of the static block below, so it is already initialized when that block logs
     * a bad modifier-key property.
     */
    private static final Log LOG = LogFactory.getLog(ActionManager.class);

    /**
     * The editor controller given to create. Config, page URL, code base and plugin manager are
     * read from it when each call needs them, rather than copied at construction.
     */
    final EditorController host;
    /**
     * Every filter and state listener made here is added to this broadcaster, and both inner
     * listener classes hand the TextEvents raised by clicks to it. It is the one channel this
     * class uses between actions and the editor.
     */
    private final EditorEventBroadcaster eventBroadcaster;

    /**
     * Registry keyed by normalized id: lowercased, trimmed, with one tlb, mnu or shrt prefix
     * removed. Only registerAction writes to it, under the manager's lock, and a second
     * registration of the same id replaces the first.
     */
    private final Map<String, ActionEntry> actionsById = new HashMap<String, ActionEntry>();

    /**
     * Built from the DESIGN_VIEW_ACTION / TEXT_VIEW_ACTION event pair and shared by many actions.
     * commonFilters includes it, and the print action reads its isEnabled state at click time to
     * choose the print mode.
     */
    final GenericEnabledFilter designViewOnlyFilter = new GenericEnabledFilter(TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION, true);
    /**
     * Made by SelectionFilters.createDisabledFilter from the host in the constructor, and
     * registered with the broadcaster there together with editableFilter.
     */
    public final ToggleableFilter topToolbarModel;

    private final EventListener editorEvents = new EditorEventsListener();
    private final EventListener forwardingListener = new ForwardingListener();

    /**
     * Each shared filter is built from a pair of TextEvent ids and a boolean, and the constructor
     * registers every one of them with the broadcaster. An action that adds one of these uses the
     * single shared instance rather than getting its own.
     */
    private final GenericEnabledFilter tableFilter = new GenericEnabledFilter(TextEvent.IN_TABLE, TextEvent.NOT_IN_TABLE, false);
    private final GenericEnabledFilter hyperlinkFilter = new GenericEnabledFilter(TextEvent.IN_HYPERLINK_UPDATE, TextEvent.NOT_IN_HYPERLINK_UPDATE, false);
    private final GenericEnabledFilter bookmarkFilter = new GenericEnabledFilter(TextEvent.IN_BOOKMARK_UPDATE, TextEvent.NOT_IN_BOOKMARK_UPDATE, false);
    private final GenericEnabledFilter textFilter = new GenericEnabledFilter(TextEvent.SOME_TEXT_SELECTED, TextEvent.NO_TEXT_SELECTED, false);
    final GenericEnabledFilter selectionFilter = new GenericEnabledFilter(TextEvent.IN_EDITABLE_CONTENT_UPDATE, TextEvent.NOT_IN_EDITABLE_CONTENT_UPDATE, true);
    private final GenericEnabledFilter trackChangesFilter = new GenericEnabledFilter(TextEvent.IN_CHANGE_UPDATE, TextEvent.NOT_IN_CHANGE_UPDATE, false);
    private final GenericEnabledFilter changeFilter = new GenericEnabledFilter(TextEvent.HAVE_CHANGES_UPDATE, TextEvent.NO_CHANGES_UPDATE, false);
    private final GenericEnabledFilter extraFilter = new GenericEnabledFilter(TextEvent.IN_MEDIA_UPDATE, TextEvent.NOT_IN_MEDIA_UPDATE, false);
    private GenericEnabledFilter trailingFilter = new GenericEnabledFilter(TextEvent.IN_EMBED, TextEvent.NOT_IN_EMBED, false);

    /**
     * Counterpart of topToolbarModel, made by SelectionFilters.createEnabledFilter. Most
     * buildAction branches add it last, after their context filters.
     */
    public final ToggleableFilter editableFilter;

    /**
     * Fallback sources for names that buildAction does not know, asked in list order. It is
     * assigned once in the constructor and is non-null from then on.
     */
    private Collection<PluginSource> actionFactories;

    /**
     * Copied from settings.isEnableFormattingCommands() at construction. applyDesignViewFilter
     * adds designViewOnlyFilter only while this is false, and ListMenu receives it as a
     * constructor argument.
     */
    public final boolean designViewOnly;

    /**
     * The thunk calls getConfig and so reads host, which is set in the constructor body after
     * field initializers have run. It is handed to Memoize.memoizeLazy and is evaluated only
     * through getMenuBar, not during construction.
     */
    private final Thunk<List<MenuEntry>> menuBarSupplier = Memoize.memoizeLazy(new Thunk<List<MenuEntry>>() {
        @Override
        public List<MenuEntry> get() {
            // When the root config has no menuBar item, the menu bar is empty and no About entry
            // is produced either.
            ConfigItem item = getConfig().getFirstChildItem("menuBar");
            if (item == null) {
                return Collections.emptyList();
            }

            // Any showAboutMenu value other than "false" in any letter case keeps the About menu,
            // and so does an absent setting. For example, "FALSE" hides it while "no" shows it.
            boolean showAboutItem = !"false".equalsIgnoreCase(item.getSetting("showAboutMenu"));

            List<ConfigItem> mainMenus = item.getAllChildItems();
            // This is only a capacity. For three main menus plus the About entry it is four, but
            // menus that end up with no groups are skipped below, so the final list can be
            // shorter.
            int boxSize = mainMenus.size() + (showAboutItem ? 1 : 0);
            List<MenuEntry> items = new ArrayList<MenuEntry>(boxSize);

            if (showAboutItem) {
                // The About entry has a null title and the small logo icon. Its single group holds
                // the eljAboutELJ and enabledebug entries as resolved by actionResolver.
                LorvoriaAction aboutAction = new LorvoriaAction(null, IconLibrary.getSmallLogoIcon());
                List<ActionEntry> aboutItems = getActions("eljAboutELJ", "enabledebug");
                items.add(MenuEntry.create(CapsuleActions.entryFor(aboutAction), Collections.singletonList(aboutItems)));
            }

            for (ConfigItem mainMenu : mainMenus) {
                // The menu title comes from each main menu's "name" setting. The children are
                // split into separator-delimited groups by getMenuActions, and a menu whose groups
                // all come out empty is left off the bar.
                String title = mainMenu.getSettings().get("name");
                LorvoriaAction action = new LorvoriaAction(title);
                List<List<ActionEntry>> subItems = getMenuActions(mainMenu.getAllChildItems());
                if (!subItems.isEmpty()) {
                    items.add(MenuEntry.create(CapsuleActions.entryFor(action), subItems));
                }
            }
            return items;
        }
    });

    /**
     * Public mapper from a name to an entry. Both getActions(String...) and getActions(Collection)
     * map every id through it.
     */
    public final Mapper<String, ActionEntry> actionResolver = new ActionNameResolver(this);

    /**
     * Adapts lookupAction to the Mapper interface, so that the nested getActions can flatMap an
     * action's stored id into a registry lookup.
     */
    private final Mapper<String, Maybe<ActionEntry>> actionLookup = new Mapper<String, Maybe<ActionEntry>>() {
        @Override
        public Maybe<ActionEntry> apply(String value) {
            return lookupAction(value);
        }
    };

    /**
     * Modifier mask used in the accelerators of hlink, removeformatting, formatpainter, the three
     * align actions, enabletrackchanges, textltr and textrtl. It is fixed once by the static block
     * below.
     */
    private static final int modifierKey;

    static {
        // defaults to the CTRL key
        String modifierKeyProperty = System.getProperty("EMenuBar.modifierKey");
        // The EMenuBar.modifierKey property must hold a decimal mask such as "8", the AWT value of
        // InputEvent.ALT_MASK. Anything Integer.parseInt rejects, such as "ALT", is logged at
        // debug level and CTRL_MASK is kept.
        int mKey = InputEvent.CTRL_MASK;
        if (modifierKeyProperty != null) {
            try {
                mKey = Integer.parseInt(modifierKeyProperty);
            } catch (Exception ex) {
                LOG.debug("Failed to set modifier key.", ex);
            }
        }
        // The value is assigned through the local mKey, so the final static field is written
        // exactly once whether or not parsing failed.
        modifierKey = mKey;
    }

    /**
     * Names are compared ignoring case, so "MenuSeparator" and "TOOLBARSEPARATOR" both count.
     * getMenuActions passes this predicate to ListSplits.splitDropping as the point where groups
     * are split.
     */
    private static final Mapper<ConfigItem, Boolean> separatorPredicate = new Mapper<ConfigItem, Boolean>() {
        @Override
        public Boolean apply(ConfigItem item) {
            String itemName = item.getName();
            return "menuSeparator".equalsIgnoreCase(itemName) || "shrtMenuSeparator".equalsIgnoreCase(itemName)
                    || "toolbarSeparator".equalsIgnoreCase(itemName);
        }
    };

    /**
     * Turns one group of config items, taken from between separators, into its list of entries.
     * getMenuActions maps every group through it.
     */
    private final Mapper<List<ConfigItem>,List<ActionEntry>> shortcutMenuResolver = new ConfigGroupResolver(this);

    /**
     * Reachable only through create, which rejects null arguments first.
     */
    private ActionManager(EditorController listener, EditorEventBroadcaster eventBroadcaster,
                          PlatformInfo editorContext, ConfigSettings settings) {
        this.host = listener;
        this.eventBroadcaster = eventBroadcaster;

        // Both selection-driven filters are made from the host controller before addListeners
        // registers them below, so they are connected to the broadcaster from construction on.
        topToolbarModel = SelectionFilters.createDisabledFilter(listener);
        editableFilter = SelectionFilters.createEnabledFilter(listener);

        GenericEnabledFilter inSourceView = new GenericEnabledFilter(TextEvent.TEXT_VIEW_ACTION, TextEvent.DESIGN_VIEW_ACTION, false);

        // Every shared filter is registered once here, including the local inSourceView filter
        // built from the view events in reversed order. Actions later add these instances without
        // registering them again, whereas the per-action filters made in buildAction are
        // registered as they are built.
        addListeners(designViewOnlyFilter, inSourceView, tableFilter, hyperlinkFilter, bookmarkFilter, selectionFilter,
                textFilter, trackChangesFilter, changeFilter, extraFilter, trailingFilter);
        addListeners(editableFilter, topToolbarModel);

        // Read once into a final field, so actions built later still see the value the setting had
        // at construction.
        designViewOnly = settings.isEnableFormattingCommands();

        // The panel supplier and the plugin manager are read from the host once here.
        // configSupplier goes only to PageMenu.
        Thunk configSupplier = host.getPageWidth().panelSupplier;
        PluginManager pluginManager = host.getConfigApplier();

        // Fifteen built-in sources come first, and the host's plugin manager, when there is one,
        // is appended last. buildAction returns the first source that yields an entry, so a name
        // known to a built-in source is never offered to the plugin manager.
        this.actionFactories = ListConcat.concat(
            Arrays.asList(new PluginSource[]{
                new FontStyleActions(this, editorContext),
                new FileActions(this, editorContext),
                new EditActions(this, editorContext),
                new TableActionFactory(this, editorContext),
                new AboutActions(this, editorContext),
                new PageMenu(this, editorContext, eventBroadcaster, configSupplier),
                new FontActions(this, editorContext),
                new ListMenu(this, editorContext, designViewOnly),
                new SectionActions(this, editorContext),
                new MediaActions(this, editorContext),
                new CheckerMenu(this, editorContext),
                new HelpMenu(this, editorContext),
                new TextFormatMenuActions(this, editorContext),
                new AlignIndentMenu(this, editorContext),
                new InsertHTML(this, editorContext)
            }),
            pluginManager == null ? Collections.emptyList() : Arrays.asList(new PluginSource[]{pluginManager})
        );
    }

    /**
     * Rejects a null host, broadcaster, platform info or settings through ArgumentCheck before
     * constructing, so the constructor can use all four without checks.
     */
    public static ActionManager create(EditorController host, EditorEventBroadcaster eventBroadcaster,
                                       PlatformInfo editorContext, ConfigSettings settings) {
        ArgumentCheck.requireNonNull(host);
        ArgumentCheck.requireNonNull(eventBroadcaster);
        ArgumentCheck.requireNonNull(editorContext);
        ArgumentCheck.requireNonNull(settings);
        return new ActionManager(host, eventBroadcaster, editorContext, settings);
    }

    /**
     * Returns false for null, "" and whitespace-only strings such as "  ". This way an imageURL
     * made only of spaces neither forces the delegating wrapper nor starts a download.
     */
    private static boolean isNotBlank(final String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * Lowercases using the default locale, trims, then removes at most one leading tlb, mnu or
     * shrt, checked in that order. " TlbBold " becomes "bold", "shrtMenuSeparator" becomes
     * "menuseparator" and "mnutlbcut" becomes "tlbcut". A null name throws NullPointerException
     * from toLowerCase.
     */
    private static String normalizeName(final String name) {
        final String clean = name.toLowerCase().trim();
        if (clean.startsWith("tlb")) {
            return clean.substring(3);
        }
        if (clean.startsWith("mnu")) {
            return clean.substring(3);
        }
        if (clean.startsWith("shrt")) {
            return clean.substring(4);
        }
        return clean;
    }

    /**
     * For a left-to-right locale the order is decrease then increase; any other orientation of
     * ResourceStrings' locale gives the reversed pair.
     */
    public final List<ActionEntry> getIndentActions() {
        if (ComponentOrientation.getOrientation(ResourceStrings.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            return getActions("decreaseindent", "increaseindent");
        }
        return getActions("increaseindent", "decreaseindent");
    }

    /**
     * Get an action for given config. If the config contains an event id,
     * we'll find an existing action.
     */
    public final ActionEntry createAction(final Map<String,String> config) {
        // The "action" key wins when present: {action: "raiseEvent", name: "tlbSend"} resolves
        // "raiseEvent", while {name: "mnuBold"} resolves "mnuBold", which lookupAction normalizes
        // to "bold". If both keys are missing, actionName is null and normalizeName throws.
        String actionName = config.get((config.get("action") == null) ? "name" : "action");
        // orValue(null) turns an absent lookup into null, which selects the generic-entry branch
        // below.
        ActionEntry entry = lookupAction(actionName).orValue((ActionEntry)null);

        // These three stay null for a found action, so the "text", "action" and "value" settings
        // fill them below. For an unknown action, name is always preset to "", so "text" is
        // ignored; the other two are preset unless the name is a custom action type.
        String namedListener = null;
        String plugin = null;
        String name = null;
        // An unknown action becomes a generic entry that raises an event carrying its own name as
        // the value (one CustomAction runs, such as uploadImages, runs with the config's value
        // instead), and its plugin is enabled if the config names one and a plugin manager
        // exists.
        if (entry == null) {
            boolean customAction = CustomAction.getActionType(actionName) > 0;
            plugin = customAction ? null : actionName;
            namedListener = customAction ? null : "raiseEvent";
            entry = CapsuleActions.entryFor(new LorvoriaAction(actionName));
            // An empty name means no NAME value is set below, so the action keeps whatever label
            // LorvoriaAction gave it.
            name = "";

            String key;
            PluginManager pluginManager;
            // The plugin is enabled only when both the "plugin" setting and the host's plugin
            // manager are non-null. The assignments inside the condition run left to right, so the
            // manager is not fetched when no plugin is named.
            if ((key = config.get("plugin")) != null && (pluginManager = host.getConfigApplier()) != null) {
                pluginManager.enablePlugin(key);
            }
        }

        String imageUrl = config.get("imageURL");
        String mnemonicKey = config.get("mnemonic");
        String accelerator = config.get("shortcut");
        String enabled = config.get("enabled");
        String selected = config.get("selected");
        String enableInTag = config.get("enableintag");
        String designViewOnlySetting = config.get("designViewOnly");

        // Each is filled only when still null. A found action therefore takes its label from
        // "text", its listener name from "action" and its value from "value", while the values
        // preset for an unknown action are kept.
        if (name == null) {
            name = config.get("text");
        }
        if (namedListener == null) {
            namedListener = config.get("action");
        }
        if (plugin == null) {
            plugin = config.get("value");
        }

        // Any one customizing setting triggers the wrapper. For an unknown action name is "" and
        // therefore non-null, so this block always runs for it. A found action with none of these
        // keys is returned unwrapped.
        if (name != null || mnemonicKey != null || accelerator != null || enabled != null || selected != null
                || namedListener != null || isNotBlank(imageUrl) || plugin != null || enableInTag != null
                    || designViewOnlySetting != null) {
            // The settings below are put on a new DelegatingAction built around the found action.
            // withAction produces an entry that carries this wrapper, and that entry, not the
            // original one, is what is returned.
            DelegatingAction action = new DelegatingAction(entry.getAction());
            entry = entry.withAction(action);

            // Only the exact lowercase string "true" adds the design-view filter. "TRUE" does not,
            // unlike the case-insensitive enabled and selected checks below.
            if ("true".equals(designViewOnlySetting)) {
                action.addEnabledFilter(designViewOnlyFilter);
            }

            // The tag name is appended to the value after a colon: value "myPlugin" with
            // enableintag "table" gives "myPlugin:table". The new EnableInTagFilter is registered
            // with the broadcaster as well as added to the wrapper.
            if (enableInTag != null) {
                plugin += ':' + enableInTag;
                EnableInTagFilter enabledFilter = new EnableInTagFilter(enableInTag);
                action.addEnabledFilter(enabledFilter);
                addListener(enabledFilter);
            }

            if (name != null && !name.isEmpty()) {
                action.putValue(Action.NAME, name);
            }

            // Without a "mnemonic" setting, the mnemonic is derived from the action's current
            // name, which by now includes any "text" label applied just above. This step must stay
            // after the NAME assignment.
            if (mnemonicKey == null) {
                action.setMnemonicFromName();
            } else {
                action.setMnemonicFromString(mnemonicKey);
            }

            // KeyStroke.getKeyStroke(String) takes the Swing form such as "control shift B" and
            // returns null for a string it cannot parse, so a malformed shortcut stores a null
            // accelerator.
            if (accelerator != null) {
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
            }

            // Any enabled value other than "false" in any case enables the action, so "no" enables
            // it. By contrast, selected is set only by "true" in any case, so "yes" leaves the
            // action unselected.
            if (enabled != null) {
                action.setEnabled(!"false".equalsIgnoreCase(enabled));
            }

            if (selected != null) {
                action.setSelected("true".equalsIgnoreCase(selected));
            }

            // The image URL is resolved against the host's page URL, and the icon is fetched
            // asynchronously by a new CachedHttpManager with an ActionIconCallback for the
            // wrapper. Only a MalformedURLException from building the URL is caught, and it is
            // logged with the config's "name".
            if (isNotBlank(imageUrl)) {
                try {
                    URL fullUrl = new URL(UrlEncoder.resolveRelative(String.valueOf(host.getPageUrl()),imageUrl));
                    LOG.debug("Downloading toolbar image: " + imageUrl);
                    CachedHttpManager manager = new CachedHttpManager();
                    manager.getImageAsync(fullUrl, new ActionIconCallback(action));
                } catch (MalformedURLException e) {
                    LOG.error("Failed to load icon for action: " + config.get("name"),e);
                }
            }

            // The value, including any ":tag" suffix added above, is stored under the wrapper's
            // "value" key.
            if (plugin != null) {
                action.putValue("value", plugin);
            }

            int customActionType;
            // A listener is bound only when a listener name is known and
            // CustomAction.getActionType returns zero or more. The returned type becomes the flag
            // of the CUSTOM_ACTION event, with the value as its argument.
            if (namedListener != null && (customActionType = CustomAction.getActionType(namedListener)) >= 0) {
                bindListenerWithArg(action, editorEvents, plugin, customActionType);
            }

            // Every wrapped action ends up gated by selectionFilter, in addition to whatever
            // filters were added before it.
            action.addEnabledFilter(selectionFilter);
        }

        // Registration uses the "name" setting even when the action was resolved from "action",
        // normalized the same way. {action: "raiseEvent", name: "tlbSend"} is stored under "send",
        // replacing any earlier entry with that id. Without "name" the entry is returned but not
        // registered.
        String id = config.get("name");
        if (id != null) {
            registerAction(normalizeName(id), entry);
        }

        return entry;
    }

    /**
     * Normalizes once, so "mnuBold" and "tlbBold" both find the "bold" entry. On a miss, the
     * RegisteringActionSupplier is given this manager and the normalized name. Like registerAction
     * and findAction, it is synchronized on the manager.
     */
    public final synchronized Maybe<ActionEntry> lookupAction(final String name) {
        String normalized = normalizeName(name);
        return findAction(normalized).orElseMaybe(new RegisteringActionSupplier(this, normalized));
    }

    private synchronized Maybe<ActionEntry> findAction(final String name) {
        return Maps.getOptional(actionsById, name);
    }

    /**
     * Does three steps under the manager's lock: stores the entry in the map, binds it with the
     * current actionRegistry, and records the id as the action's "id" value. The nested getActions
     * later reads that value back to find this entry.
     */
    private synchronized void registerAction(final String id, final ActionEntry entry) {
        actionsById.put(id,entry);
        actionRegistry.bind(entry);
        entry.getAction().putValue("id", id);
    }

    /**
     * Each child of the "toolbars" item becomes one toolbar made of groups. A child not named
     * toolbar or inlinetoolbar gets back an empty list, which is not null, so it still adds an
     * empty toolbar after the error is logged.
     */
    public final List<List<List<ActionEntry>>> getToolbars() {
        ConfigItem item = getConfig().getFirstChildItem("toolbars");
        if (item == null) {
            return Collections.emptyList();
        }

        List<ConfigItem> toolbarItems = item.getAllChildItems();
        List<List<List<ActionEntry>>> toolbars = new ArrayList<List<List<ActionEntry>>>(toolbarItems.size());
        for (ConfigItem toolbarItem : toolbarItems) {
            List<List<ActionEntry>> actions = getToolbarActions(toolbarItem);
            if (actions != null) {
                toolbars.add(actions);
            }
        }
        return toolbars;
    }

    /**
     * Maps each action in place and keeps the nesting. An action whose "id" is a String that
     * lookupAction resolves is replaced by that entry. Any other action, including one whose id is
     * missing, not a String or not found, is wrapped by ActionSupplier instead.
     */
    public final List<List<ActionEntry>> getActions(final List<List<LorvoriaAction>> actions) {
        ArgumentCheck.requireNonNull(actions);
        return Lists.mapNestedLists(new Mapper<LorvoriaAction, ActionEntry>() {
            @Override
            public ActionEntry apply(LorvoriaAction value) {
                return Maybe.ofNullable(value.getValue("id")).flatMap(TypeCasts.castFunction(String.class))
                    .flatMap(actionLookup).orGet(new ActionSupplier(value));
            }
        }, actions);
    }

    /**
     * Reads the root item from the host's current config on every call.
     */
    private ConfigItem getConfig() {
        return host.getConfig().getRootItem();
    }

    /**
     * Names are matched ignoring case. Any other name logs an error and yields an empty list
     * rather than null.
     */
    public final List<List<ActionEntry>> getToolbarActions(final ConfigItem toolbarConfig) {
        String itemName = toolbarConfig.getName();
        if ("toolbar".equalsIgnoreCase(itemName) || "inlinetoolbar".equalsIgnoreCase(itemName)) {
            return getMenuActions(toolbarConfig.getAllChildItems());
        }

        LOG.error("Ignoring toolbar with no name.");
        return Collections.emptyList();
    }

    /**
     * Splits the items at separator entries, resolves each group through shortcutMenuResolver,
     * then keeps only groups with at least one entry. A group whose items all fail to resolve
     * disappears instead of leaving an empty group.
     */
    private List<List<ActionEntry>> getMenuActions(List<ConfigItem> parentConfig) {
        List<List<ConfigItem>> split = ListSplits.splitDropping(separatorPredicate, parentConfig);
        List<List<ActionEntry>> actions = Lists.mapList(this.shortcutMenuResolver, split);
        return Lists.filter(Lists.<ActionEntry>nonEmptyPredicate(), actions);
    }

    public final List<MenuEntry> getMenuBar() {
        return menuBarSupplier.get();
    }

    /**
     * Order is kept: getActions("textrtl", "textltr") yields the RTL entry first. Each id is
     * resolved through actionResolver.
     */
    public final List<ActionEntry> getActions(final String... actionIds) {
        return getActions(Arrays.asList(actionIds));
    }

    public final List<ActionEntry> getActions(final Collection<String> actionIds) {
        return Lists.mapList(actionResolver, actionIds);
    }

    /**
     * Needs both a shortcutMenu item and a shrtMenu child under it. If either is missing, the
     * result is an empty list.
     */
    public final List<List<ActionEntry>> getShortcutMenu() {
        ConfigItem scutMenu;
        ConfigItem sItem = getConfig().getFirstChildItem("shortcutMenu");
        if (sItem != null && (scutMenu = sItem.getFirstChildItem("shrtMenu")) != null) {
            return getMenuActions(scutMenu.getAllChildItems());
        }
        return Collections.emptyList();
    }

    /**
     * Custom double-click settings are checked first, and the first config whose lowercased name
     * is among classNames wins. Only after that are the built-in class names tried, in the order
     * below. classNames is compared as given, so it must hold lowercase names to match these
     * literals.
     */
    public final Maybe<ActionEntry> getDoubleClickAction(Collection<String> classNames) {
        for (Map<String, String> config : host.getConfig().getSettingMaps("wysiwygEditor.customTags.doubleClickActions")) {
            String className = config.get("name");
            if (className != null && classNames.contains(className.toLowerCase())) {
                // For a custom properties dialog the matched class name is appended to the value:
                // value "dlg" with name "Note" becomes "dlg:Note", and a missing value becomes
                // "Note". The change is written into the config map itself before createAction
                // reads it.
                if ("custompropertiesdialog".equalsIgnoreCase(config.get("action"))) {
                    String value = config.get("value");
                    config.put("value", value == null ? className : value + ':' + className);
                }
                // createAction also registers the result under the normalized class name, because
                // that name is the config's "name".
                return Maybe.some(createAction(config));
            }
        }

        // Any of the three math class names requires the support loaded by ensureLoaded. When it
        // cannot be loaded, an error is logged and no action is returned, even if another listed
        // class such as img is also present.
        if (classNames.contains("elmath") || classNames.contains("mathml") || classNames.contains("math")) {
            if (MathFlowReflector.ensureLoaded(host, true)) {
                return lookupAction("editequation");
            }

            LOG.error("Unable to edit MathML, WebEQ classes not available");
            return Maybe.empty();
        }

        // The remaining checks run in order and the first hit wins: classNames {"custom", "img"}
        // gives edittag, not propimage.
        if (classNames.contains("custom")) {
            return lookupAction("edittag");
        }
        if (classNames.contains("img")) {
            return lookupAction("propimage");
        }
        if (classNames.contains("hr")) {
            return lookupAction("prophr");
        }
        if (classNames.contains("object")) {
            return lookupAction("propobject");
        }
        if (classNames.contains("input") || classNames.contains("select") || classNames.contains("textarea")) {
            return lookupAction("propformfield");
        }
        if (classNames.contains("video") || classNames.contains("audio")) {
            return lookupAction("propmedia");
        }
        
        return Maybe.empty();
    }

    /**
     * Maps a normalized group name to its member actions: "tlbAlign" normalizes to "align" and
     * returns the orientation-ordered align set. Unknown names give an empty list, and
     * "sourceview" also gives one when the source editor is disabled.
     */
    final List<ActionEntry> getRelatedActions(final String actionName) {
        String normalized = normalizeName(actionName);
        if ("align".equals(normalized)) {
            return getAlignActions();
        }
        if ("textdirection".equals(normalized)) {
            return getActions("textrtl", "textltr");
        }
        if ("list".equals(normalized)) {
            return getActions("unorderedlist", "orderedlist");
        }
        if ("sourceview".equals(normalized)) {
            return host.getConfig().isSourceEditorEnabled()
                    ? getActions("designview", "htmlview") : Collections.<ActionEntry>emptyList();
        }
        if ("frameview".equals(normalized)) {
            return getActions("browserview", "windowview");
        }
        if ("script".equals(normalized)) {
            return getActions("superscript", "subscript");
        }
        return Collections.emptyList();
    }

    /**
     * Left, center, right for a left-to-right locale; otherwise right, center, left. Center is in
     * the middle either way.
     */
    public final List<ActionEntry> getAlignActions() {
        if (ComponentOrientation.getOrientation(ResourceStrings.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            return getActions("alignleft", "aligncenter", "alignright");
        }
        return getActions("alignright", "aligncenter", "alignleft");
    }

    /**
     * Synchronized on the manager. Most filters and state listeners built here reach the
     * broadcaster through this method; a few branches in buildAction and createTrackChangesToggle
     * call eventBroadcaster.addListener directly instead.
     */
    public final synchronized void addListener(EventListener listener) {
        eventBroadcaster.addListener(listener);
    }

    /**
     * Registers the listeners in argument order through addListener.
     */
    private void addListeners(EventListener... listeners) {
        for (EventListener listener : Arrays.asList(listeners)) {
            addListener(listener);
        }
    }

    public final EditorController getEditor() {
        return host;
    }


    /**
     * Compares actionName exactly and case-sensitively with lowercase names, so callers must pass
     * a normalized name; "Bold" falls through to the plugin sources. Each call builds a fresh
     * action and makes fresh listener registrations, so two calls for the same name give two
     * independent actions.
     */
    final Maybe<ActionEntry> buildAction(String actionName) {
        LorvoriaAction action = null;

        // Most built-in branches follow the same shape: a label from ResourceStrings, an optional
        // icon, mnemonic and accelerator, a click binding that raises a TextEvent, and then the
        // action's enabled filters.
        if ("wordcount".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON, IconLibrary.getWordCountIcon());
            action.putValue(Action.NAME, ResourceStrings.getString(261) + "...");
            action.putValue(Action.MNEMONIC_KEY, (int) 'W');
            bindAction(action, TextEvent.WORD_COUNT_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);

        } else if ("spelling".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(231));
            action.putValue(Action.SMALL_ICON, IconLibrary.getSpellIcon());
            action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
            // Bound to forwardingListener rather than to editorEvents as bindAction would do; both
            // listener classes pass the event straight to the broadcaster. F7 is bound with a 0
            // mask, so it needs no modifier.
            bindListener(action, forwardingListener, TextEvent.SPELLING_ACTION);
            action.addEnabledFilter(selectionFilter);

        } else if ("backgroundspellchecking".equals(actionName)) {
            // The label depends on the starting state: the true key is used when checking starts
            // on, the false key otherwise. ToggleNameListener swaps it as the state changes.
            action = addSelectionFilter(createToggleAction(TextEvent.BACKGROUND_SPELL_CHECKING, 1134,
                    1133, IconLibrary.getCheckAsTypeIcon(), Integer.valueOf(KeyEvent.VK_B),
                    host.getConfig().isStartBackgroundChecking()));
        } else if ("autocorrect".equals(actionName)) {
            // Same toggle shape as backgroundspellchecking, but with no icon or mnemonic. The
            // starting state comes from the config's start-auto-correct setting and selects one of
            // the two label keys.
            action = addSelectionFilter(createToggleAction(TextEvent.AUTO_CORRECT, 1574,
                    1573, null, null, host.getConfig().isStartAutoCorrect()));

        } else if ("popout".equals(actionName)) {
            // The click listener takes its value from a PopOutEventSupplier built around this
            // action. The checkmark listens for the WINDOW_MODE and BROWSER_MODE events, and no
            // enabled filter is added.
            action = new LorvoriaAction(ResourceStrings.getString(278), IconLibrary.getFullscreenIcon());
            action.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forIntegerSource(forwardingListener, new PopOutEventSupplier(action))));
            action.putValue("showcheckmark", Boolean.TRUE);
            addListener(new CheckedStateListener(action, TextEvent.WINDOW_MODE, TextEvent.BROWSER_MODE));

        } else if ("bookmark".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(23));
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertBookmarkIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'K');
            bindAction(action, TextEvent.BOOKMARK_ACTION);
            // addCommonFilters adds designViewOnlyFilter and selectionFilter, the pair that
            // several other branches add one by one.
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);
        } else if ("removebookmark".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1456));
            action.putValue(Action.SMALL_ICON, IconLibrary.getDeleteBookmarkIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'K');
            bindAction(action, TextEvent.REMOVE_BOOKMARK_ACTION);
            addCommonFilters(action);
            // bookmarkFilter is the shared instance registered in the constructor, so no
            // addListener call is needed here, unlike the per-action filters in later branches.
            action.addEnabledFilter(bookmarkFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("hrule".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(281));
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertHorizontalRuleIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'L');
            bindAction(action, TextEvent.INSERT_HR_ACTION);
            action.addEnabledFilter(selectionFilter);
            // Here the design-view filter depends on the designViewOnly setting through
            // applyDesignViewFilter, instead of being added in every case as in most branches.
            applyDesignViewFilter(action);
            action.addEnabledFilter(editableFilter);

        } else if ("hlink".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(271) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getHyperlinkNormalIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'H');
            // hlink and hyperlink raise the same HYPERLINK_ACTION. hlink has the modifier+K
            // accelerator and is gated only by the common and editable filters, while hyperlink
            // also adds hyperlinkFilter.
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, modifierKey));
            bindAction(action, TextEvent.HYPERLINK_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("hyperlink".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(76));
            action.putValue(Action.SMALL_ICON, IconLibrary.getHyperlinkNormalIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'H');
            bindAction(action, TextEvent.HYPERLINK_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(hyperlinkFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("removehyperlink".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1131));
            action.putValue(Action.SMALL_ICON, IconLibrary.getHyperlinkRemoveIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'H');
            bindAction(action, TextEvent.REMOVE_HYPERLINK_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(hyperlinkFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("propimage".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(83) + "...");
            bindAction(action, TextEvent.IMAGE_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            // A new filter is made for each built action. It is registered with addListener so
            // that it is connected to the broadcaster, and addEnabledFilters then adds it together
            // with selectionFilter.
            GenericEnabledFilter singleImage = new GenericEnabledFilter(TextEvent.IS_IMAGE_UPDATE, TextEvent.NOT_IMAGE_UPDATE, false);
            addListener(singleImage);
            action.addEnabledFilters(singleImage, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("editbookmark".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(329));
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertBookmarkIcon());
            bindAction(action, TextEvent.BOOKMARK_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inBookmark = new GenericEnabledFilter(TextEvent.IN_BOOKMARK_UPDATE, TextEvent.NOT_IN_BOOKMARK_UPDATE, false);
            addListener(inBookmark);
            action.addEnabledFilters(inBookmark, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("edittag".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(60));
            bindAction(action, TextEvent.EDIT_CUSTOM_TAG_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inTag = new GenericEnabledFilter(TextEvent.IS_CUSTOM_TAG_UPDATE, TextEvent.NOT_CUSTOM_TAG_UPDATE, false);
            addListener(inTag);
            action.addEnabledFilters(inTag, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("insertcomment".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1116) + "...");
            action.putValue(Action.MNEMONIC_KEY, (int) 'C');
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertHtmlCommentIcon());
            bindAction(action, TextEvent.INSERT_COMMENT);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("editequation".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(316) + "...");
            bindAction(action, TextEvent.EDIT_MATHML_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inMath = new GenericEnabledFilter(TextEvent.IS_MATHML_UPDATE, TextEvent.NOT_MATHML_UPDATE, false);
            addListener(inMath);
            action.addEnabledFilters(inMath, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("instable".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(94) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertTableIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'I');
            bindAction(action, TextEvent.INSERT_TABLE_ACTION);
            action.addEnabledFilter(selectionFilter);
            applyDesignViewFilter(action);
            action.addEnabledFilter(editableFilter);

        } else if ("imagelocal".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(105));
            action.putValue(Action.MNEMONIC_KEY, (int) 'M');
            bindAction(action, TextEvent.INSERT_LOCAL_IMAGE_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("imageserver".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(90) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertImageIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'I');
            bindAction(action, TextEvent.INSERT_IMAGE_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("symbol".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(93) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertSymbolIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.INSERT_SYMBOL_ACTION);
            action.addEnabledFilter(selectionFilter);
            applyDesignViewFilter(action);
            action.addEnabledFilter(editableFilter);

        } else if ("increaseindent".equals(actionName)) {
            action = createOrientationAction(ResourceStrings.getString(294),
                    KeyEvent.VK_N, TextEvent.INDENT_ACTION, IconLibrary.getIndentLtrIcon(), IconLibrary.getIndentRtlIcon());

        } else if ("decreaseindent".equals(actionName)) {
            action = createOrientationAction(ResourceStrings.getString(295),
                    KeyEvent.VK_D, TextEvent.OUTDENT_ACTION, IconLibrary.getOutdentLtrIcon(), IconLibrary.getOutdentRtlIcon());

        } else if ("split".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(297), IconLibrary.getSplitIcon());
            action.addEnabledFilter(tableFilter);
            // Unlike merge below, this filter is built with NO_TABLE_SELECTION_UPDATE first and
            // true as its flag, and the action also needs tableFilter.
            GenericEnabledFilter multiCell = new GenericEnabledFilter(TextEvent.NO_TABLE_SELECTION_UPDATE, TextEvent.TABLE_SELECTION_UPDATE, true);
            addListener(multiCell);
            action.addEnabledFilter(multiCell);
            addCommonFilters(action);
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.SPLIT_ACTION);
            action.addEnabledFilter(editableFilter);

        } else if ("merge".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(298));
            action.putValue(Action.SMALL_ICON, IconLibrary.getMergeIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'M');
            bindAction(action, TextEvent.MERGE_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter multiCell = new GenericEnabledFilter(TextEvent.TABLE_SELECTION_UPDATE, TextEvent.NO_TABLE_SELECTION_UPDATE, false);
            addListener(multiCell);
            action.addEnabledFilters(multiCell, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("insertequation".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(317));
            action.putValue(Action.SMALL_ICON, IconLibrary.getEquationIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'E');
            bindAction(action, TextEvent.INSERT_MATHML_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("inserthtmlatcursor".equals(actionName)) {
            action = new LorvoriaAction();
            // These custom-action branches raise CUSTOM_ACTION with a null argument and the given
            // flag. raiseevent and postdocument add no enabled filters at all.
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.INSERT_HTML_ACTION);
            action.addEnabledFilter(selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("scrollto".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, forwardingListener, null, TextEvent.CustomAction.SCROLL_TO);
            action.addEnabledFilter(designViewOnlyFilter);

        } else if ("insertinlinetag".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.INSERT_INLINE_TAG_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insertandeditinlinetag".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.INSERT_AND_EDIT_INLINE_TAG_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("inserthyperlinkatcursor".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.INSERT_HYPERLINK_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("raiseevent".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, forwardingListener, null, TextEvent.CustomAction.RAISE_EVENT);

        } else if ("custompropertiesdialog".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG);
            addCommonFilters(action);
        } else if ("postdocument".equals(actionName)) {
            action = new LorvoriaAction();
            bindListenerWithArg(action, editorEvents, null, TextEvent.CustomAction.POST_DOCUMENT);

        } else if ("removeformatting".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(333));
            action.putValue(Action.SMALL_ICON, IconLibrary.getRemoveFormattingIcon());
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, modifierKey));
            action.putValue(Action.MNEMONIC_KEY, (int) 'R');
            bindAction(action, TextEvent.REMOVE_FORMATTING_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("proplist".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(338) + "...");
            action.putValue(Action.MNEMONIC_KEY, (int) 'P');
            bindAction(action, TextEvent.LIST_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            // LIST_UPDATE_NONE is the second event of this pair, where the other property dialogs
            // use a NOT_ event.
            GenericEnabledFilter inList = new GenericEnabledFilter(TextEvent.IS_LIST_UPDATE, TextEvent.LIST_UPDATE_NONE, false);
            addListener(inList);
            action.addEnabledFilters(inList, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("strike".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.SMALL_ICON, IconLibrary.getStrikeIcon());
            action.putValue(Action.NAME, ResourceStrings.getString(344));
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.STRIKE_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewOnlyFilter);
            // The checkmark follows the STRIKE_UPDATE_ON and STRIKE_UPDATE_OFF events through the
            // CheckedStateListener, separately from the enabled filters.
            addListener(new CheckedStateListener(action, TextEvent.STRIKE_UPDATE_ON, TextEvent.STRIKE_UPDATE_OFF));
            action.addEnabledFilter(selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("paragraphmarker".equals(actionName)) {
            // The toggle action is itself a broadcaster listener, so it is registered with
            // addListener in addition to raising its events through forwardingListener.
            ParagraphMarkerToggleAction toggleAction = new ParagraphMarkerToggleAction(forwardingListener, IconLibrary.getParagraphMarkerIcon());
            addListener(toggleAction);
            toggleAction.addEnabledFilter(designViewOnlyFilter);
            action = toggleAction;

        } else if ("prophr".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1135) + "...");
            bindAction(action, TextEvent.HR_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inHr = new GenericEnabledFilter(TextEvent.IS_HR_UPDATE, TextEvent.NOT_HR_UPDATE, false);
            addListener(inHr);
            action.addEnabledFilters(inHr, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("insertobject".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1156));
            bindAction(action, TextEvent.INSERT_OBJECT_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("propobject".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1139) + "...");
            bindAction(action, TextEvent.OBJECT_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inObject = new GenericEnabledFilter(TextEvent.IS_OBJECT_UPDATE, TextEvent.NOT_OBJECT_UPDATE, false);
            addListener(inObject);
            action.addEnabledFilters(inObject, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("formatpainter".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1168));
            // Starts unselected, and its checkmark then follows FORMAT_PAINTER_ON and
            // FORMAT_PAINTER_OFF. The accelerator is modifier+Shift+C.
            action.setSelected(false);
            action.putValue(Action.SMALL_ICON, IconLibrary.getFormatPainterIcon());
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK | modifierKey));
            action.putValue("showcheckmark", Boolean.TRUE);
            bindAction(action, TextEvent.FORMAT_PAINTER_ACTION);
            addCommonFilters(action);
            addListener(new CheckedStateListener(action, TextEvent.FORMAT_PAINTER_ON, TextEvent.FORMAT_PAINTER_OFF));
            action.addEnabledFilter(editableFilter);

        } else if ("datetime".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1201) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getInsertDateTimeIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'T');
            bindAction(action, TextEvent.INSERT_DATE_TIME_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("print".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1204) + "...");
            action.putValue(Action.SMALL_ICON, IconLibrary.getPrintIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'P');
            // No enabled filters are added. At click time designViewOnlyFilter is read: enabled
            // gives EditorMode.DESIGN and disabled gives EditorMode.CODE, and a PRINT_ACTION event
            // carrying that mode is broadcast directly.
            action.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    EditorMode mode = designViewOnlyFilter.isEnabled() ? EditorMode.DESIGN : EditorMode.CODE;
                    eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.PRINT_ACTION, mode));
                }
            });

        } else if ("propform".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1265) + "...");
            bindAction(action, TextEvent.FORM_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inForm = new GenericEnabledFilter(TextEvent.IN_FORM, TextEvent.NOT_IN_FORM, false);
            addListener(inForm);
            action.addEnabledFilters(inForm, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("propformfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1266) + "...");
            bindAction(action, TextEvent.FORM_FIELD_PROPERTIES_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            GenericEnabledFilter inField = new GenericEnabledFilter(TextEvent.IN_FORM_FIELD, TextEvent.NOT_IN_FORM_FIELD, false);
            addListener(inField);
            action.addEnabledFilters(inField, selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("insform".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1290));
            action.putValue(Action.MNEMONIC_KEY, (int) 'F');
            bindAction(action, TextEvent.INSERT_FORM_ACTION);
            action.addEnabledFilter(designViewOnlyFilter);
            // Built from NOT_IN_FORM then IN_FORM, the reverse order of the inForm filter in
            // propform.
            GenericEnabledFilter notInForm = new GenericEnabledFilter(TextEvent.NOT_IN_FORM, TextEvent.IN_FORM, false);
            addListener(notInForm);
            action.addEnabledFilter(notInForm);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("instextfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1291));
            action.putValue(Action.MNEMONIC_KEY, (int) 'T');
            bindAction(action, TextEvent.INSERT_TEXT_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("inspasswordfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1292));
            action.putValue(Action.MNEMONIC_KEY, (int) 'P');
            bindAction(action, TextEvent.INSERT_PASSWORD_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("inshiddenfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1293));
            action.putValue(Action.MNEMONIC_KEY, (int) 'H');
            bindAction(action, TextEvent.INSERT_HIDDEN_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insfilefield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1294));
            action.putValue(Action.MNEMONIC_KEY, (int) 'I');
            bindAction(action, TextEvent.INSERT_FILE_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insbuttonfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1295));
            action.putValue(Action.MNEMONIC_KEY, (int) 'B');
            bindAction(action, TextEvent.INSERT_BUTTON_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("inssubmitfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1297));
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.INSERT_SUBMIT_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insresetfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1299));
            action.putValue(Action.MNEMONIC_KEY, (int) 'R');
            bindAction(action, TextEvent.INSERT_RESET_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("inscheckboxfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1301));
            action.putValue(Action.MNEMONIC_KEY, (int) 'C');
            bindAction(action, TextEvent.INSERT_CHECKBOX_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insradiofield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1302));
            action.putValue(Action.MNEMONIC_KEY, (int) 'A');
            bindAction(action, TextEvent.INSERT_RADIO_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("instextareafield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1303));
            action.putValue(Action.MNEMONIC_KEY, (int) 'E');
            bindAction(action, TextEvent.INSERT_TEXTAREA_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insselectfield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1304));
            action.putValue(Action.MNEMONIC_KEY, (int) 'L');
            bindAction(action, TextEvent.INSERT_SELECT_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("insimagefield".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1305));
            action.putValue(Action.MNEMONIC_KEY, (int) 'I');
            bindAction(action, TextEvent.INSERT_IMAGE_FIELD_ACTION);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);
        } else if ("superscript".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(330), IconLibrary.getSuperscriptIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.SUP_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewOnlyFilter);
            // superscript and subscript each follow their own ON/OFF script update events, and
            // both bind through bindAction with mnemonic S.
            addListener(new CheckedStateListener(action, TextEvent.SCRIPT_UPDATE_SUP_ON,
                    TextEvent.SCRIPT_UPDATE_SUP_OFF));
            action.addEnabledFilter(selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("subscript".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(331), IconLibrary.getSubscriptIcon());
            action.putValue(Action.MNEMONIC_KEY, (int) 'S');
            bindAction(action, TextEvent.SUB_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);
            action.addEnabledFilter(designViewOnlyFilter);
            addListener(new CheckedStateListener(action, TextEvent.SCRIPT_UPDATE_SUB_ON,
                    TextEvent.SCRIPT_UPDATE_SUB_OFF));
            action.addEnabledFilter(selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("browserview".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(277));
            bindListener(action, forwardingListener, TextEvent.BROWSER_MODE);
            action.putValue("showcheckmark", Boolean.TRUE);
            // Starts selected, as designview does below. browserview and windowview each listen to
            // both mode events, with the roles swapped.
            action.setSelected(true);
            addListener(new CheckedStateListener(action, TextEvent.BROWSER_MODE, TextEvent.WINDOW_MODE));
            action.putValue(Action.MNEMONIC_KEY, (int) 'B');

        } else if ("windowview".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(278));
            bindListener(action, forwardingListener, TextEvent.WINDOW_MODE);
            action.putValue("showcheckmark", Boolean.TRUE);
            addListener(new CheckedStateListener(action, TextEvent.WINDOW_MODE, TextEvent.BROWSER_MODE));
            action.putValue(Action.MNEMONIC_KEY, (int) 'W');

        } else if ("designview".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(276));
            // The view switch goes through forwardingListener, with the value "true" for design
            // view and "false" for HTML view.
            bindActionEvent(action, TextEvent.DESIGN_VIEW_ACTION, "true");
            action.putValue("showcheckmark", Boolean.TRUE);
            action.setSelected(true);
            addListener(new CheckedStateListener(action, TextEvent.DESIGN_VIEW_ACTION, TextEvent.TEXT_VIEW_ACTION));
            action.putValue(Action.MNEMONIC_KEY, (int) 'D');

        } else if ("htmlview".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(1701));
            bindActionEvent(action, TextEvent.TEXT_VIEW_ACTION, "false");
            action.putValue("showcheckmark", Boolean.TRUE);
            addListener(new CheckedStateListener(action, TextEvent.TEXT_VIEW_ACTION, TextEvent.DESIGN_VIEW_ACTION));
            action.putValue(Action.MNEMONIC_KEY, (int) 'H');
            // When the source editor is disabled, an AlwaysDisabledFilter is added;
            // getRelatedActions also returns no sourceview pair in that case.
            if (!host.getConfig().isSourceEditorEnabled()) {
                action.addEnabledFilter(new AlwaysDisabledFilter());
            }

        } else if ("alignleft".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(285),
                IconLibrary.getAlignLeftIcon());
            bindAction(action, TextEvent.ALIGN_LEFT_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);
            // Each align action listens to its own update event and to an array of the other three
            // update events, one of which is ALIGN_UPDATE_NONE.
            addListener(new CheckedStateListener(action, TextEvent.ALIGN_UPDATE_LEFT,
                    new int[]{TextEvent.ALIGN_UPDATE_RIGHT, TextEvent.ALIGN_UPDATE_CENTER, TextEvent.ALIGN_UPDATE_NONE}));
            action.putValue(Action.MNEMONIC_KEY, (int) 'L');
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, modifierKey));
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("aligncenter".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(286),
                    IconLibrary.getAlignCenterIcon());
            bindAction(action, TextEvent.ALIGN_CENTER_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);

            addListener(new CheckedStateListener(action, TextEvent.ALIGN_UPDATE_CENTER,
                    new int[]{TextEvent.ALIGN_UPDATE_RIGHT, TextEvent.ALIGN_UPDATE_LEFT, TextEvent.ALIGN_UPDATE_NONE}));

            action.putValue(Action.MNEMONIC_KEY, (int) 'C');
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, modifierKey));
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("alignright".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(287),
                    IconLibrary.getAlignRightIcon());
            bindAction(action, TextEvent.ALIGN_RIGHT_ACTION);
            action.putValue("showcheckmark", Boolean.TRUE);

            addListener(new CheckedStateListener(action, TextEvent.ALIGN_UPDATE_RIGHT,
                    new int[]{TextEvent.ALIGN_UPDATE_LEFT, TextEvent.ALIGN_UPDATE_CENTER, TextEvent.ALIGN_UPDATE_NONE}));

            action.putValue(Action.MNEMONIC_KEY, (int) 'R');
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, modifierKey));
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("showdocumentnavigator".equals(actionName)) {
            // ArgumentCheck fails at once if the host has no config. A click sends the opposite of
            // the current selection as a string: a selected navigator sends "false", an unselected
            // one sends "true".
            ConfigSettings config = host.getConfig();
            ArgumentCheck.requireNonNull(config);
            boolean selected = config.isShowDocumentNavigator();
            final LorvoriaAction navigator = new LorvoriaAction(ResourceStrings.getString(858));
            navigator.setSelected(selected);
            navigator.putValue("showcheckmark", Boolean.TRUE);
            navigator.putValue(Action.MNEMONIC_KEY, (int) 'N');

            CheckedStateListener listener = new CheckedStateListener(navigator, TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION);
            eventBroadcaster.addListener(listener);
            navigator.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    String enabled = String.valueOf(!navigator.isSelected());
                    eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION, enabled));
                }
            });
            navigator.addEnabledFilters(selectionFilter, designViewOnlyFilter);
            action = navigator;

        } else if ("thesaurus".equals(actionName)) {
            action = new LorvoriaAction(ResourceStrings.getString(1440) + "...");
            bindAction(action, TextEvent.THESAURUS_DIALOG_ACTION);
            action.putValue(Action.MNEMONIC_KEY, (int) 'T');
            action.addEnabledFilter(selectionFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("tableautofit".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1435));
            action.putValue(Action.MNEMONIC_KEY, (int) 'F');
            action.putValue(Action.SMALL_ICON, IconLibrary.getFitToContentIcon());
            bindAction(action, TextEvent.TABLE_AUTOFIT);
            addCommonFilters(action);
            // Needs tableFilter in addition to the common and editable filters.
            action.addEnabledFilter(tableFilter);
            action.addEnabledFilter(editableFilter);

        } else if ("showhelp".equals(actionName)) {
            // The code base, as a string (null when there is none), is the base a configured help URL resolves against.
            String userName = UrlEncoder.toExternalString(host.getCodeBase());
            action = new HelpAction(ResourceStrings.getString(1436) + "...",
                    IconLibrary.getHelpIcon(), forwardingListener,
                    userName);
            // No enabled filter is added in this branch.
            action.setEnabled(true);

        } else if ("enabletrackchanges".equals(actionName)) {
            // The toggle sends through forwardingListener and also listens on the broadcaster
            // directly. It gets the modifier+Shift+E accelerator and the design-view filter.
            TrackChangesToggleAction trackChangesToggle = new TrackChangesToggleAction();
            trackChangesToggle.addListener(forwardingListener);
            eventBroadcaster.addListener(trackChangesToggle);
            trackChangesToggle.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_MASK | modifierKey));
            action = trackChangesToggle;
            action.putValue(Action.SMALL_ICON, IconLibrary.getTrackChangesToggleIcon());
            action.addEnabledFilter(designViewOnlyFilter);

        } else if ("acceptchange".equals(actionName)) {
            // acceptchange and rejectchange share createTrackChangesToggle; they differ only in
            // the flag passed and so in the icon.
            action = createTrackChangesToggle(true);

        } else if ("acceptallchanges".equals(actionName)) {
            action = createAcceptAllAction();

        } else if ("rejectallchanges".equals(actionName)) {
            action = createRejectAllAction();

        } else if ("rejectchange".equals(actionName)) {
            action = createTrackChangesToggle(false);

        } else if ("showtrackchangesdialog".equals(actionName)) {
            action = createTrackChangesDialogAction();

        } else if ("setusername".equals(actionName)) {
            LorvoriaAction setAuthor = new LorvoriaAction(ResourceStrings.getString(1489));
            bindAction(setAuthor, TextEvent.SET_USERNAME);
            setAuthor.putValue(Action.MNEMONIC_KEY, (int) 'S');
            // addSelectionFilter returns the same action after adding selectionFilter; no
            // design-view filter is added here.
            action = addSelectionFilter(setAuthor);

        } else if ("nextchange".equals(actionName)) {
            action = createNextChangeAction();

        } else if ("previouschange".equals(actionName)) {
            action = createPreviousChangeAction();

        } else if ("iwwcmimage".equals(actionName)) {
            // These dialog entries add only the editable filter on top of what
            // createActionWithIcon provides.
            action = createActionWithIcon(ResourceStrings.getString(1550) + "...",
                    TextEvent.IWWCM_IMAGE_DIALOG, IconLibrary.getWebsphereInsertImageIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("iwwcmlink".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1551) + "...",
                    TextEvent.IWWCM_HYPERLINK_DIALOG, IconLibrary.getWebsphereHyperlinkIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("quickrimage".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(90) + "...",
                    TextEvent.QUICKR_IMAGE_DIALOG, IconLibrary.getWebsphereInsertImageIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("quickrlink".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1589) + "...",
                    TextEvent.QUICKR_HYPERLINK_DIALOG, IconLibrary.getQuickrLinkIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("quickrlocal".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1588) + "...",
                    TextEvent.QUICKR_LOCAL_DOCUMENT_PICKER, IconLibrary.getQuickrDocumentIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("quickrexternal".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1587) + "...",
                    TextEvent.QUICKR_EXTERNAL_HYPERLINK_DIALOG, IconLibrary.getHyperlinkNormalIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("quickrremote".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1590) + "...",
                    TextEvent.QUICKR_REMOTE_DOCUMENT_PICKER, IconLibrary.getRemoteDocumentIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("iwwcmdominoimage".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1552) + "...",
                    TextEvent.IWWCM_DOMINO_IMAGE, IconLibrary.getNotesImageIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("iwwcmdominolink".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1553) + "...",
                    TextEvent.IWWCM_DOMINO_HYPERLINK, IconLibrary.getNotesHyperlinkIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("iwwcmdominofile".equals(actionName)) {
            action = createActionWithIcon(ResourceStrings.getString(1554) + "...",
                    TextEvent.IWWCM_DOMINO_FILE, IconLibrary.getNotesFileIcon());
            action.addEnabledFilter(editableFilter);

        } else if ("importworddocument".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1504) + "...");
            // Enabled only when os.name, lowercased, contains "windows": "Windows 10" enables it,
            // while "Linux" disables it.
            action.setEnabled(System.getProperty("os.name").toLowerCase().contains("windows"));
            bindAction(action, TextEvent.IMPORT_WORD_DOCUMENT);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);
        } else if ("textltr".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1612));
            action.putValue(Action.MNEMONIC_KEY, (int) 'L');
            action.putValue("showcheckmark", Boolean.TRUE);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.SHIFT_MASK | modifierKey));
            action.putValue(Action.SMALL_ICON, IconLibrary.getLeftToRightIcon());
            // The checkmark follows ComponentOrientation: LEFT_TO_RIGHT here and RIGHT_TO_LEFT for
            // textrtl. The accelerators are modifier+Shift+comma and modifier+Shift+period.
            addListener(new CheckedStateListener(action, ComponentOrientation.LEFT_TO_RIGHT));
            bindAction(action, TextEvent.SET_TEXT_LTR);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else if ("textrtl".equals(actionName)) {
            action = new LorvoriaAction();
            action.putValue(Action.NAME, ResourceStrings.getString(1613));
            action.putValue(Action.MNEMONIC_KEY, (int) 'R');
            action.putValue("showcheckmark", Boolean.TRUE);
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.SHIFT_MASK | modifierKey));
            action.putValue(Action.SMALL_ICON, IconLibrary.getRightToLeftIcon());
            addListener(new CheckedStateListener(action, ComponentOrientation.RIGHT_TO_LEFT));
            bindAction(action, TextEvent.SET_TEXT_RTL);
            addCommonFilters(action);
            action.addEnabledFilter(editableFilter);

        } else {
            // Sources are asked in list order, and the first present result is returned right away
            // after its mnemonic is set from its name; it is not passed through ENTRY_FACTORY.
            // When no source knows the name, action stays null and the result is empty.
            for (PluginSource factory : actionFactories) {
                Maybe<ActionEntry> other = factory.create(actionName);
                if (other.isPresent()) {
                    other.getOrDie().getAction().setMnemonicFromName();
                    return other;
                }
            }
        }

        // Every built-in action gets setMnemonicFromName after its branch, including those that
        // already put a MNEMONIC_KEY.
        if (action != null) {
            action.setMnemonicFromName();
        }
        return Maybe.ofNullable(action).map(CapsuleActions.ENTRY_FACTORY);
    }

    /**
     * Used by increaseindent and decreaseindent. It starts with the left-to-right icon and
     * registers an ActionIconListener holding both orientation/icon pairs, then binds the event
     * and adds the common and editable filters.
     */
    private LorvoriaAction createOrientationAction(String name, int mnemonicKey, int actionEvent, Icon ltrIcon, Icon rtlIcon) {
        LorvoriaAction action = new LorvoriaAction();
        action.putValue(Action.NAME, name);
        action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
        action.putValue(Action.SMALL_ICON, ltrIcon);

        Pair<ComponentOrientation, Icon> left = Pair.of(ComponentOrientation.LEFT_TO_RIGHT, ltrIcon);
        Pair<ComponentOrientation, Icon> right = Pair.of(ComponentOrientation.RIGHT_TO_LEFT, rtlIcon);
        addListener(new ActionIconListener(action, FixedLists.listOf(left, right)));
        bindAction(action, actionEvent);
        addCommonFilters(action);
        action.addEnabledFilter(editableFilter);
        return action;
    }

    /**
     * Raises the given event with a fixed value through forwardingListener; designview and
     * htmlview use it with "true" and "false".
     */
    private void bindActionEvent(LorvoriaAction action, int actionEventToRaise, Object arg) {
        action.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEventAndValue(forwardingListener, actionEventToRaise, arg)));
    }

    /**
     * Shorthand that binds through editorEvents; most built-in branches use it.
     */
    private void bindAction(LorvoriaAction action, int event) {
        bindListener(action, editorEvents, event);
    }

    /**
     * Adds designViewOnlyFilter only when the designViewOnly flag is false; otherwise the action
     * is left without it.
     */
    public final void applyDesignViewFilter(LorvoriaAction action) {
        if (!designViewOnly) {
            action.addEnabledFilter(designViewOnlyFilter);
        }
    }

    /**
     * Shared by the dialog entries near the end of buildAction. It sets label and icon, adds a
     * bindAction click and the common filters, and leaves the editable filter to the caller.
     */
    private LorvoriaAction createActionWithIcon(String name, int eventId, Icon icon) {
        LorvoriaAction action = new LorvoriaAction();

        action.putValue(Action.NAME, name);
        action.putValue(Action.SMALL_ICON, icon);

        bindAction(action, eventId);
        addCommonFilters(action);
        return action;
    }

    /**
     * Each click raises the given event through the given listener, wrapped by
     * ActionListenerWrapper before it is attached.
     */
    private static void bindListener(LorvoriaAction action, EventListener listener, int event) {
        action.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEvent(listener, event)));
    }

    /**
     * Each click raises TextEvent.CUSTOM_ACTION through the given listener, with arg as the value
     * and actionType as the flag.
     */
    private static void bindListenerWithArg(LorvoriaAction action, EventListener listener, Object arg, int actionType) {
        action.addActionListener(ActionListenerWrapper.wrap(TextEventActions.forEventValueAndFlag(listener, TextEvent.CUSTOM_ACTION, arg, actionType)));
    }

    /**
     * Reads commonFilters, which is built during field initialization, so the list is already set
     * when buildAction runs after construction.
     */
    private void addCommonFilters(LorvoriaAction action) {
        for (EnabledFilter filter : commonFilters) {
            action.addEnabledFilter(filter);
        }
    }

    /**
     * The previous/next change actions and the accept/reject-all actions are gated by changeFilter
     * and the design-view filter; only previous and next carry icons.
     */
    private LorvoriaAction createPreviousChangeAction() {
        LorvoriaAction action = new LorvoriaAction(ResourceStrings.getString(1483));
        bindAction(action, TextEvent.PREVIOUS_OPERATION_ACTION);
        action.addEnabledFilters(changeFilter, designViewOnlyFilter);
        action.putValue(Action.SMALL_ICON, IconLibrary.getPreviousChangeIcon());
        action.putValue(Action.MNEMONIC_KEY, (int) 'P');
        return action;
    }

    private LorvoriaAction createNextChangeAction() {
        LorvoriaAction action = new LorvoriaAction(ResourceStrings.getString(1482));
        bindAction(action, TextEvent.NEXT_OPERATION_ACTION);
        action.addEnabledFilters(changeFilter, designViewOnlyFilter);
        action.putValue(Action.SMALL_ICON, IconLibrary.getNextChangeIcon());
        action.putValue(Action.MNEMONIC_KEY, (int) 'N');
        return action;
    }

    private LorvoriaAction createAcceptAllAction() {
        LorvoriaAction action = new LorvoriaAction(ResourceStrings.getString(1508));
        action.addEnabledFilters(changeFilter, designViewOnlyFilter);
        bindAction(action, TextEvent.ACCEPT_ALL_CHANGES_ACTION);
        action.putValue(Action.MNEMONIC_KEY, (int) 'E');
        return action;
    }

    private LorvoriaAction createRejectAllAction() {
        LorvoriaAction action = new LorvoriaAction(ResourceStrings.getString(1511));
        action.addEnabledFilters(changeFilter, designViewOnlyFilter);
        bindAction(action, TextEvent.REJECT_ALL_CHANGES_ACTION);
        action.putValue(Action.MNEMONIC_KEY, (int) 'L');
        return action;
    }

    /**
     * accept=true picks the accept icon and false the reject icon, and the flag goes to
     * NameSwitchAction. editorEvents is added as the action's listener, and the action is also
     * registered directly on the broadcaster.
     */
    private LorvoriaAction createTrackChangesToggle(boolean accept) {
        Icon icon = accept ? IconLibrary.getAcceptChangeIcon() : IconLibrary.getRejectChangeIcon();
        NameSwitchAction action = new NameSwitchAction(accept);
        action.addEnabledFilters(trackChangesFilter, designViewOnlyFilter);
        action.addListener(editorEvents);
        action.putValue(Action.SMALL_ICON, icon);
        eventBroadcaster.addListener(action);
        return action;
    }

    private LorvoriaAction createTrackChangesDialogAction() {
        LorvoriaAction action = new LorvoriaAction(ResourceStrings.getString(1487));
        bindAction(action, TextEvent.SHOW_TRACK_CHANGES_DIALOG);
        action.addEnabledFilters(designViewOnlyFilter, selectionFilter);
        action.putValue(Action.MNEMONIC_KEY, (int) 'V');
        return action;
    }

    /**
     * Returns the same action so it can wrap a constructor call inline, as in
     * backgroundspellchecking and setusername.
     */
    private LorvoriaAction addSelectionFilter(LorvoriaAction action) {
        action.addEnabledFilter(selectionFilter);
        return action;
    }

    public final EnabledFilter getEditableFilter() {
        return designViewOnlyFilter;
    }

    /**
     * A click raises eventId with the opposite of the current selection as a string, so a selected
     * action sends "false". CheckedStateListener and ToggleNameListener are registered for the
     * same event, and the design-view filter is added last.
     */
    private LorvoriaAction createToggleAction(final int eventId, int trueNameKey,
                                           int falseNameKey, Icon icon, Integer mnemonic,
                                           boolean selected) {
        String name = ResourceStrings.getString(selected ? trueNameKey : falseNameKey);
        final LorvoriaAction action =
                icon == null ? new LorvoriaAction(name) : new LorvoriaAction(name, icon);
        action.setSelected(selected);

        if (mnemonic != null) {
            action.putValue(Action.MNEMONIC_KEY, mnemonic);
        }

        action.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                forwardingListener.raiseEvent(EventFactory.create(eventId, String.valueOf(!action.isSelected())));
            }
        });
        addListener(new CheckedStateListener(action, eventId));
        addListener(new ToggleNameListener(eventId, trueNameKey, falseNameKey, action));
        action.addEnabledFilter(designViewOnlyFilter);
        return action;
    }

    /**
     * Resolves each child of "inlinetoolbars" through getToolbarActions and does not keep the
     * lists it returns. A missing inlinetoolbars item does nothing, and a child with any other
     * name logs an error.
     */
    public final void addInlineToolbars(ConfigItem config) {
        ConfigItem inline = config.getFirstChildItem("inlinetoolbars");
        if (inline != null) {
            for (ConfigItem toolbar : inline.getAllChildItems()) {
                getToolbarActions(toolbar);
            }
        }
    }

    /**
     * Builds the action of a custom toolbar combo box from its settings map; its items are read
     * from the configuration when first shown. It is limited to design view unless
     * designViewOnly is exactly "false"; text defaults to "".
     */
    public static LorvoriaAction createCustomComboAction(ActionManager manager, Map map, ConfigSettings settings) {
        // The name is cast from the raw map, so a non-String name throws ClassCastException. It
        // becomes both the NAME value and the name given to ToolbarSubItemsAction.
        String name = (String) map.get("name");
        String text = (String) Maps.getOptional(map, "text").orValue("");
        LorvoriaAction action = new ToolbarSubItemsAction(manager, settings, name);
        action.putValue(Action.NAME, name);
        action.putValue("text", text);
        if (!"false".equals(map.get("designViewOnly"))) {
            action.addEnabledFilter(manager.designViewOnlyFilter);
        }
        // selectionFilter is added whatever the designViewOnly setting says.
        action.addEnabledFilter(manager.selectionFilter);
        return action;
    }

    /**
     * Stores the id exactly as given, with no normalization, so lookupAction finds the entry only
     * if the id is already lowercase, trimmed and unprefixed.
     */
    static void register(ActionManager manager, String id, ActionEntry entry) {
        manager.registerAction(id, entry);
    }

    /**
     * An inner class, so it can reach the manager's broadcaster; raiseEvent hands every event on
     * unchanged. bindAction and the custom-action branches route clicks through the single
     * editorEvents instance.
     */
    public final class EditorEventsListener implements EventListener {
        protected EditorEventsListener() {
        }

        @Override
        public final void raiseEvent(TextEvent textEvent) {
            eventBroadcaster.broadcastEvent(textEvent);
        }
    }

    /**
     * Has the same body as EditorEventsListener. The manager keeps one instance of each, and
     * branches such as spelling, the view switches and the toggles route through this one.
     */
    public final class ForwardingListener implements EventListener {
        protected ForwardingListener() {
        }

        @Override
        public final void raiseEvent(TextEvent textEvent) {
            eventBroadcaster.broadcastEvent(textEvent);
        }
    }

    /**
     * Starts as AcceleratorBinder.forDefaults(); registerAction binds every new entry with
     * whichever binder is current at that moment.
     */
    private AcceleratorBinder actionRegistry = AcceleratorBinder.forDefaults();

    /**
     * Applies the new binder's acceleratorBindings to every entry already registered, then swaps
     * it in. Both this method and registerAction hold the manager's lock, so an entry registered
     * meanwhile is either in the map for the loop or bound later by the new binder.
     */
    public final synchronized void setActionRegistry(final AcceleratorBinder actionRegistry) {
        for (ActionEntry entry : actionsById.values()) {
            actionRegistry.acceleratorBindings.apply(entry);
        }
        this.actionRegistry = actionRegistry;
    }

    /**
     * Returns the same editorEvents instance that bindAction uses.
     */
    public final EventListener getActionEventListener() {
        return editorEvents;
    }

    public final EnabledFilter getExtraFilter() {
        return extraFilter;
    }

    public final EventListener getForwardingListener() {
        return forwardingListener;
    }

    public final EnabledFilter getTableFilter() {
        return tableFilter;
    }

    public final EnabledFilter getTextFilter() {
        return textFilter;
    }

    public final EnabledFilter getTrailingFilter() {
        return trailingFilter;
    }

    public final EnabledFilter getSelectionFilter() {
        return selectionFilter;
    }

    public final boolean isDesignViewOnly() {
        return designViewOnly;
    }

    /**
     * Returns the mask fixed by the static block: CTRL_MASK unless the system property parsed as
     * an integer.
     */
    public static int getModifierKey() {
        return modifierKey;
    }

    /**
     * Declared last but initialized with the other field initializers, after designViewOnlyFilter
     * and selectionFilter, so both elements are non-null. The list cannot be modified and keeps
     * that order.
     */
    public final List<EnabledFilter> commonFilters = Collections.unmodifiableList(Arrays.asList(new EnabledFilter[]{
            designViewOnlyFilter, selectionFilter
    }));
}
