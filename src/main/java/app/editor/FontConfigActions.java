package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * Provides actions for font configuration as needed for
 * font face, size, and style/class dropdowns/combos.
 */
public class FontConfigActions
{

    /** Logger. */
    private static final Log log = LogFactory.getLog(FontConfigActions.class);

    /** Configuration settings. */
    private final ConfigSettings config;

    /** Type of actions to back. */
    private final int type;



    /** Set of actions provided by the class. */
    private LorvoriaAction[] actions;


    /** Filters mapping styles to readable titles. */
    private final FilterSet styles;

    /** The container that will receive the actions. */
    private final EditorController editor;

    /**
     * Event listener the actions will be bound to. Usually the
     * editor's main behavior.
     */
    private final EventListener listener;

    /**
     * Whether the class attributes will override as many properties
     * as they can. 
     */
    private boolean explicitStyles;

    /**
     * Creates and configures a font/style action holder, that is
     * applied to the given editor container.
     * 
     * @param editor    the container to apply actions to.
     * @param type      the type of actions to being.
     * @param listener  the behavior that implements the actions.
     */
    public FontConfigActions(EditorController editor,
                             int type,
                             EventListener listener)
    {
        // Both the editor and the listener must be non-null; the actions built later read
        // configuration from the editor and bind to the listener.
        ArgumentCheck.requireNonNull(editor);
        ArgumentCheck.requireNonNull(listener);

        this.editor = editor;
        this.type = type;
        this.listener = listener;
        config = editor.getConfig();
        styles = editor.getFilterSettings();

        Node explicitNode;
        // The explicit flag is read only from an "explicit" attribute on the styles node; when the
        // node or the attribute is missing, explicitStyles stays false.
        Node stylesHolder = config.getNode("wysiwygEditor.styles");
        if(stylesHolder != null && (explicitNode =
            stylesHolder.getAttributes().getNamedItem("explicit")) != null)
        {
            explicitStyles = "true".equals(explicitNode.getNodeValue());
        }

        // Actions are loaded last, since createAction and registerStyleName depend on type,
        // config, styles, editor and listener all being set.
        loadActions();
    }

    /**
     * Gets the type of actions backing does.
     *
     * @return  the type of backing actions; 0 for styles,
     *          1 for font faces or 2 for font sizes.
     */
    public final int getType()
    {
        return type;
    }

    /**
     * Loads actions for the configuration and initializes the
     * action array.
     */
    private void loadActions()
    {

        String settingName;
        // Type 0 reads styles, 1 font faces and 2 font sizes; any other value fails here and so
        // aborts construction.
        switch(type)
        {
            case 0:
                settingName = "wysiwygEditor.styles";
                break;

            case 1:
                settingName = "wysiwygEditor.fonts.faces";
                break;

            case 2:
                settingName = "wysiwygEditor.fonts.sizes";
                break;

            default:
                throw new IllegalStateException(
                    "Invalid type for font config reader.");
        }

        List<Map<String,String>> configuredStyles =
            config.getSettingMaps(settingName);

        // An absent or empty settings list falls through to the toolbar combo boxes; a non-empty
        // list is used as is and the toolbars are never read.
        if(configuredStyles == null || configuredStyles.isEmpty())
        {
            // Fall back to the combo boxes of the toolbar configuration.
            loadToolbarActions();
        }
        else
        {

            // The array is sized from the list, so each configured map yields exactly one action
            // in configuration order.
            this.actions = new LorvoriaAction[configuredStyles.size()];
            Map<?,?> scratch;

            int i = 0;
            for(Iterator<Map<String, String>> items = configuredStyles.iterator();
                items.hasNext();
                ++i)
            {
                scratch = items.next();
                // A missing "name" gives a null key; for sizes createAction then fails on
                // key.length(), and for styles on key.equals.
                final String key = (String) scratch.get("name");
                final String title = chooseLabel(key, (String) scratch.get("text"));
                registerStyleName(key, title);
                actions[i] = createAction(key, title);
            }
        }

        // When neither the settings nor any toolbar combo supplies actions, an empty array keeps
        // getActionCount and getAction from hitting null.
        if(this.actions == null)
        {
            this.actions = new LorvoriaAction[0];
        }
    }


    /**
     * Styles always use the configured title; faces and sizes fall
     * back to the key when no title is configured.
     */
    private String chooseLabel(final String key, final String configTitle)
    {
        final String title;
        // For styles an empty or null configured title is returned unchanged, so registerStyleName
        // skips it; for faces and sizes the key becomes the label.
        if(type == 0
               || (configTitle != null && configTitle.isEmpty() == false))
        {
            title = configTitle;
        }
        else
        {
            title = key;
        }
        return title;
    }

    /**
     * Loads actions for the backing type from the toolbars section,
     * and assigns them to the actions array.
     */
    private void loadToolbarActions()
    {

        String settingName;
        // These combo names are matched case-insensitively, with or without a "tlb" prefix, e.g.
        // "face" matches "tlbFace".
        switch(type)
        {
            case 0:
                settingName = "style";
                break;

            case 1:
                settingName = "face";
                break;

            case 2:
                settingName = "size";
                break;

            default:
                throw new IllegalStateException(
                    "Invalid type for font config reader.");
        }

        ConfigItem toolbars = config.getRootItem().getFirstChildItem(
            "toolbars");

        if(toolbars != null)
        {
            // Loop through each toolbar
            final List<ConfigItem> toolbarItems = toolbars.getAllChildItems();
            // The loop stops at the first toolbar whose matching combo set the actions, so later
            // toolbars with the same combo are ignored.
            for(int itb = 0;
                itb < toolbarItems.size() && this.actions == null;
                itb++)
            {

                final ConfigItem toolbarItem = toolbarItems.get(
                    itb);

                collectComboActions(settingName, toolbarItem);
            }
        }
    }


    /**
     * Gets a list of combo boxes from the item's toolbarComboBoxes, and reads the values
     * from the matching name.
     *
     * @param name the combo box name, with or without the "tlb" prefix.
     * @param item the toolbar to search.
     */
    private void collectComboActions(String name, ConfigItem item)
    {
        List<ConfigItem> buttons = item.getChildItems("toolbarComboBox");
        // Only the first matching combo box is read; assigning this.actions ends both this loop
        // and the toolbar loop.
        for(int ibs = 0; ibs < buttons.size() && this.actions == null; ibs++)
        {

            final ConfigItem button = buttons.get(ibs);
            String buttonName = button.getSetting("name");
            if(name.equalsIgnoreCase(buttonName) ||
               new StringBuilder("tlb")
                   .append(name).toString().equalsIgnoreCase(buttonName))
            {

                List<LorvoriaAction> actions = readToolbarActions(button);
                // A matching combo with no children still sets a zero-length array, which stops
                // the search in the remaining toolbars.
                this.actions = new LorvoriaAction[actions.size()];
                actions.toArray(this.actions);

            } // if
        } // loop
    }


    /**
     * Gets the names/styles selected for class actions from the
     * toolbar configuration.
     *
     * @param button the toolbarComboBox configured to hold actions.
     *
     * @return the list of configured actions.
     */
    private List<LorvoriaAction> readToolbarActions(final ConfigItem button)
    {

        List<LorvoriaAction> actions = new ArrayList<LorvoriaAction>();

        for(ConfigItem styleItem : button.getAllChildItems())
        {
            final String key = styleItem.getSetting("name");
            final String title = chooseLabel(key, styleItem.getSetting("text"));
            registerStyleName(key, title);
            actions.add(createAction(key, title));
        }

        return actions;
    }

    /**
     * Stores the title for the given key, registered as a style
     * name to activate on when the key is selected from the
     * styles pulldown.
     * @param key the style name.
     * @param title the readable title.
     */
    private void registerStyleName(final String key, final String title)
    {
        // Only style titles go into the filter set; face and size titles are never registered.
        if(type == 0
               && title != null && title.isEmpty() == false)
        {
            styles.registerName(key, title);
        }
    }

    /**
     * Creates an action for the given key and title. Binds the action
     * to the utility performing the appropriate work, using type to
     * choose the appropriate handler.
     * 
     * @param key the value of the action.
     * @param title the name of the action.
     *
     * @return a bound action.
     */
    public final LorvoriaAction createAction(final String key, final String title)
    {
        LorvoriaAction action = new LorvoriaAction();

        switch(type)
        {
            case 0:
                // The IS_STYLE_HEADING key gets a heading item bound with an empty command value
                // instead of a ClassItem bound to itself.
                if(key.equals("IS_STYLE_HEADING"))
                {
                    LorvoriaAction thisAction = ClassItem.createHeadingItem();
                    bindAction(thisAction,
                               TextEvent.FONT_STYLE_ACTION, "", -1);
                    action = thisAction;
                }
                else
                {
                    LorvoriaAction thisAction = new ClassItem(this.editor);
                    thisAction.putValue("border", Boolean.TRUE);
                    // A style action passes itself as the event value, so the listener gets the
                    // ClassItem rather than the key string.
                    bindAction(thisAction,
                               TextEvent.FONT_STYLE_ACTION, thisAction, -1);
                    action = thisAction;
                }
                break;

            case 1:
                String fontName = key;
                Maybe<Font> font = Maybe.empty();
                if(fontName != null)
                {
                    Font found = null;
                    StringTokenizer tokenizer =
                        new StringTokenizer(fontName, ",", false);
                    // A single name without commas is made directly; a comma list is tried in
                    // order, e.g. "Verdana, Arial, sans-serif".
                    if(tokenizer.countTokens() > 1)
                    {
                        /*
                         * Several fonts are listed, e.g.
                         * Verdana, Arial, sans-serif. Use the first one
                         * whose created font matches the requested name
                         * or family; without a match the last one
                         * is kept.
                         */
                        while(tokenizer.hasMoreTokens())
                        {
                            String requestedFontName =
                                tokenizer.nextToken().trim();

                            found = makeFont(requestedFontName);
                            // A match holds when either the font name or the family contains the
                            // other as a substring; Symbol yields null and never matches.
                            if(found != null &&
                               (found.getFontName().contains(
                                    requestedFontName) ||
                                requestedFontName.contains(found.getFontName())))
                            {
                                break;
                            }
                            else if(found != null &&
                                    (found.getFamily().contains(
                                         requestedFontName) ||
                                     requestedFontName.contains(
                                         found.getFamily())))
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        found = makeFont(fontName);
                    }
                    // If the last candidate was Symbol, found is null and no fontface value is
                    // set, though the action is still bound.
                    if(found != null)
                    {
                        font = Maybe.some(found);
                    }
                }

                // Maybe is iterated so the body runs only when a font was found.
                for(Font _font : font)
                {
                    action.putValue("fontface", _font);
                }
                bindAction(action,
                           TextEvent.FONT_TYPE_ACTION, key, -1);
                break;

            case 2:
                int extra = -1;
                // Only single-digit keys such as "3" pass a numeric size; anything else, like
                // "12pt", keeps -1 and relies on the key string.
                if(key.length() == 1 && Character.isDigit(key.charAt(0)))
                {
                    try
                    {
                        extra = Integer.parseInt(key);
                    }
                    catch(NumberFormatException e)
                    {
                        log.debug(
                            "Failed to parse font size as a number.", e);
                    }
                }

                bindAction(action,
                           TextEvent.FONT_SIZE_ACTION, key, extra);
                break;

            default:
                throw new IllegalStateException(
                    "Invalid type for font config reader.");
        }

        // Name and value are set after the switch, so these overwrite any "Name" or "value" that
        // the style items set.
        action.putValue("Name", title);
        action.putValue("value", key);
        return action;
    }

    /**
     * Binds the action with an ActionListener that generates
     * the specified TextEvent.
     * 
     * @param action the action to bind.
     * @param eventType the type of the specified TextEvent.
     * @param commandKey the value to attach to the TextEvent.
     * @param extraInt the extra to attach to the textEvent.
     */
    private void bindAction(final LorvoriaAction action,
                            final int eventType,
                            final Object commandKey,
                            final int extraInt)
    {
        action.addActionListener(ActionListenerWrapper.wrap(
            TextEventActions.forEventValueAndFlag(listener, eventType, commandKey, extraInt)));
    }


    /**
     * Attempts to create a font object from the provided
     * name. If the named font is Symbol, then null is returned.
     * @param fontName the name of the font.
     * @return the created font, or null for the Symbol font.
     */
    private static Font makeFont(final String fontName)
    {
        // Symbol is excluded case-insensitively; any other name, even an unknown one, yields a
        // plain 14-point Font.
        final boolean isSymbolFont =
            fontName.equalsIgnoreCase("Symbol");

        if(!isSymbolFont)
        {
            return new Font(fontName, Font.PLAIN, 14);
        }
        else
        {
            return null;
        }
    }


    /**
     * Delivers the number of configured font actions.
     *
     * @return actions.length
     */
    public final int getActionCount()
    {
        return actions.length;
    }

    /**
     * Provides the indexed action.
     *
     * @param i the index of the action.
     *
     * @return the found action. No bound checks are performed.
     */
    public final LorvoriaAction getAction(int i)
    {
        // An index outside 0 to getActionCount()-1 throws ArrayIndexOutOfBoundsException.
        return actions[i];
    }

    /**
     * Delivers the filters provided by these actions.
     *
     * @return the provided styles.
     */
    public final FilterSet getStyles()
    {
        return styles;
    }

    /**
     * Indicates whether the configuration determined that class styles
     * are expected to try to override as many properties as possible.
     * @return true if the styles are configured as explicit.
     */
    public final boolean isExplicit()
    {
        return explicitStyles;
    }
}
