/*
 * Supplies four list toolbar entries: split buttons for ordered and unordered lists, and single
 * buttons for their default styles. Each kind is described by a ListMenuSpec that pairs a label,
 * an icon, an event and list-update indexes with two item providers, one for a checkmarked
 * drop-down and one for a grid of style previews. Every style item fires a list-type event that
 * carries its HTML tag and CSS list-style values. It also registers editor listeners so that its
 * selected state tracks the list type reported by the editor. The providers are built once in the
 * constructor, and each popup factory applies its provider to fill its menu.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventActions;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;
import com.lorvoria.editlive.java2.editor.lists.ListStyleType;
import com.lorvoria.editlive.java2.editor.lists.ListType;
import com.lorvoria.editlive.java2.editor.lists.ListTypeEntry;
import com.lorvoria.editlive.java2.editor.lists.ToggleButtonUis;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

public final class ListMenu extends MenuActionBase {
    /**
     * When true, actionBuilder leaves _designViewFilter out of the enabling filters; the editable
     * and no-embeds filters apply either way.
     */
    private final boolean skipDesignFilter;
    /**
     * Turns one style entry into a checkmarked menu item for the drop-down. It uses the entry's
     * normal icon, and bindSelection keeps the check in step with list updates.
     */
    private final Mapper<ListTypeEntry, JMenuItem> itemBuilder = new Mapper<ListTypeEntry, JMenuItem>() {
        @Override
        public final JMenuItem apply(final ListTypeEntry option) {
            final String label = option.label;
            final ListStyle definition = option.style;
            final Maybe icon = option.icon;
            final LorvoriaAction action = ActionBuilder.ofIconOptionListener(label, icon, styleEvent(definition))
                    .withMode(TriState.TRUE).withCheckmark().build();
            final JMenuItem item = MenuItemFactory.create(action);
            bindSelection(action, definition);
            return item;
        }
    };
    /**
     * Turns one style entry into a fixed-size toggle item for the preview grid, using the entry's
     * selected icon and a toggle UI sized to ListTypeEntry.ICON_SIZE.
     */
    private final Mapper<ListTypeEntry, JMenuItem> plainItemBuilder = new Mapper<ListTypeEntry, JMenuItem>() {
        @Override
        public final JMenuItem apply(final ListTypeEntry option) {
            final String label = option.label;
            final ListStyle definition = option.style;
            final Maybe icon = option.selectedIcon;
            final LorvoriaAction action = ActionBuilder.ofIconOptionListener(label, icon, styleEvent(definition)).build();
            final CheckBoxMenuItem menuItem;
            (menuItem = new CheckBoxMenuItem(action)).setUI(ToggleButtonUis.createMenuItemUi(ListTypeEntry.ICON_SIZE));
            // Made non-opaque so the popup's background shows behind the preview.
            menuItem.setOpaque(false);
            bindSelection(action, definition);
            // Setting the size, the minimum, the maximum and the preferred size to the same
            // preview dimension gives every grid cell the same footprint whatever size the layout
            // asks for.
            final Dimension dimension = ListTypeEntry.PREVIEW_SIZE.toDimension();
            final Component component = menuItem;
            component.setSize(dimension);
            component.setMinimumSize(dimension);
            component.setMaximumSize(dimension);
            component.setPreferredSize(dimension);
            return menuItem;
        }
    };
    /**
     * Each provider maps Unit to the built items for one list kind. The first two feed the
     * drop-down menus and the plain ones feed the preview grids.
     */
    private final Mapper<Unit, List<JMenuItem>> unorderedItems;
    private final Mapper<Unit, List<JMenuItem>> orderedItems;
    private final Mapper<Unit, List<JMenuItem>> unorderedPlainItems;
    private final Mapper<Unit, List<JMenuItem>> orderedPlainItems;

    /**
     * Registers two listeners for each item. On IS_LIST_UPDATE the action is selected only when
     * the event's extra object is this style's ListType, compared by identity. On LIST_UPDATE_NONE
     * it is cleared. For example, when an update reports the type that belongs to one item, that
     * item turns on and every other item of the same kind turns off on that same event.
     */
    private final void bindSelection(final LorvoriaAction action, final ListStyle definition) {
        final ListType type = definition.toListType();
        addSingleEditorEventListener(TextEvent.IS_LIST_UPDATE, new Consumer<TextEvent>() {
            @Override
            public final void accept(final TextEvent event) {
                action.setSelected(type == event.getExtraObject());
            }
        });
        addSingleEditorEventListener(TextEvent.LIST_UPDATE_NONE, new Consumer<TextEvent>() {
            @Override
            public final void accept(final TextEvent event) {
                action.setSelected(false);
            }
        });
    }

    private Mapper<Unit, List<JMenuItem>> buildItems(final Mapper<Unit, List<ListTypeEntry>> items) {
        return Lists.composeListMap(itemBuilder, items);
    }

    private Mapper<Unit, List<JMenuItem>> buildPlainItems(final Mapper<Unit, List<ListTypeEntry>> items) {
        return Lists.composeListMap(plainItemBuilder, items);
    }

    public ListMenu(final ActionManager actionManager, final PlatformInfo context, final boolean skipDesignFilter) {
        super(actionManager, context);
        // Both kinds draw on the shared ListTypeEntry type lists, so the drop-down and the grid of
        // one kind offer the same entries.
        orderedItems = buildItems(ListTypeEntry.ORDERED_TYPES);
        unorderedItems = buildItems(ListTypeEntry.UNORDERED_TYPES);
        orderedPlainItems = buildPlainItems(ListTypeEntry.ORDERED_TYPES);
        unorderedPlainItems = buildPlainItems(ListTypeEntry.UNORDERED_TYPES);
        this.skipDesignFilter = skipDesignFilter;
    }

    @Override
    public final Maybe<ActionEntry> create(final String name) {
        // Names are matched case-sensitively. The first two names get the split button built by
        // createListAction, while the "default" names get a single action through createAction.
        if ("unorderedlist".equals(name)) return createListAction(unorderedSpec());
        if ("orderedlist".equals(name)) return createListAction(orderedSpec());
        if ("defaultunorderedlist".equals(name)) return vanilla_(createAction(unorderedSpec()));
        if ("defaultorderedlist".equals(name)) return vanilla_(createAction(orderedSpec()));
        return Maybe.empty();
    }

    /**
     * A new spec is built on each call. The array holds the two list-update events other than this
     * spec's own styleIndex, and it is passed with styleIndex to ListStyleListener.
     */
    private ListMenuSpec orderedSpec() {
        return ListMenuSpec.create(288, IconLibrary.getOrderedListIcon(), TextEvent.ORDERED_LIST_ACTION, TextEvent.LIST_UPDATE_ORDERED, new int[] {TextEvent.LIST_UPDATE_NONE, TextEvent.LIST_UPDATE_UNORDERED}, 79,
                orderedItems, orderedPlainItems);
    }
    /**
     * Mirrors orderedSpec with the unordered label, icon and events and the other pair of
     * list-update events.
     */
    private ListMenuSpec unorderedSpec() {
        return ListMenuSpec.create(289, IconLibrary.getUnorderedListIcon(), TextEvent.UNORDERED_LIST_ACTION, TextEvent.LIST_UPDATE_UNORDERED, new int[] {TextEvent.LIST_UPDATE_NONE, TextEvent.LIST_UPDATE_ORDERED}, 84,
                        unorderedItems, unorderedPlainItems);
    }

    /**
     * Builds a split entry. The main action fires the spec's list event, and queueAction shares
     * its label, filters and accelerator but has no icon and no listener. Two popup factories go
     * with them: a vertical menu of checkmarked items and a GridBag menu of preview items.
     */
    private Maybe<ActionEntry> createListAction(final ListMenuSpec spec) {
        final LorvoriaAction action = createAction(spec);

        final LorvoriaAction queueAction
                = actionBuilder(spec.labelKey, Maybe.empty(), spec.accelerator).build();
        return Maybe.some(CapsuleActions.segmentPairEntry(action, queueAction,
                new Mapper<Unit, JPopupMenu>() {
                    @Override
                    public final JPopupMenu apply(final Unit ignore) {
                        final JPopupMenu menu = new JPopupMenu();
                        for (final JMenuItem item : spec.menuItemsProvider.apply(Unit.INSTANCE)) {
                            menu.add(item);
                        }
                        return menu;
                    }
                },
                new Mapper<Unit, JPopupMenu>() {
                    @Override
                    public final JPopupMenu apply(final Unit ignore) {
                        final JPopupMenu menu;
                        (menu = new JPopupMenu()).setLayout(new GridBagLayout());
                        final List<JMenuItem> list = spec.gridItemsProvider.apply(Unit.INSTANCE);
                        // Places the preview items into the menu's GridBagLayout, passing 2 as the
                        // layout count.
                        GridBagBuilder.start().addAll(menu, list, 2);
                        return menu;
                    }
                }));
    }
    /**
     * Builds an icon action that fires spec.eventId when triggered. It then registers a
     * ListStyleListener with the action, styleIndex and indexes, so that list updates from the
     * editor reach the action.
     */
    private LorvoriaAction createAction(final ListMenuSpec spec) {
        final int labelKey = spec.labelKey;
        final Maybe<?> some = Maybe.some(spec.icon);
        final int eventId = spec.eventId;
        final int styleIndex = spec.styleIndex;
        final int[] indexes = spec.indexes;
        final int accelerator = spec.accelerator;
        final LorvoriaAction action
                = actionBuilder(labelKey, some, accelerator)
                    .withListener(fire(eventId)).build();
        addEditorEventListener(new ListStyleListener(action, styleIndex, indexes));
        return action;
    }
    /**
     * The third argument is the spec's accelerator value, applied as the mnemonic. The filters are
     * the editable-selection and no-embeds filters, plus the design-view filter unless
     * skipDesignFilter is set, giving three filters when it is false and two when it is true.
     */
    private ActionBuilder actionBuilder(final int labelKey,
                                        final Maybe icon,
                                        final int mnemonic)
    {
        final List<EnabledFilter> list = ListConcat.concat(Arrays.asList(_editableEnabledFilter,
                noEmbedsInSelectionFilter),
            skipDesignFilter ? Collections.<EnabledFilter>emptyList() : Collections.singletonList(_designViewFilter));
        return ActionBuilder.ofIconOption(Messages.getString(labelKey), icon)
                .withFilterList(list)
                .withMnemonic(mnemonic);
    }

    /**
     * Builds the attributes for one style: the list's HTML tag under the name attribute, and each
     * level in definition.styles under the same CSS list-style-type key.
     */
    private Consumer<ActionEvent> styleEvent(final ListStyle definition) {
        final EventListener listener = _delegatingEventListener;
        final MutableAttributeSet attributeSet;
        (attributeSet = new AttributeSetImpl()).addAttribute(StyleConstants.NameAttribute, definition.tag.htmlTag);
        for (final ListStyleType level : definition.styles) {
            attributeSet.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, level.cssName);
        }
        // The attribute set goes out on a LIST_TYPE_ACTION event together with the flag -1.
        return TextEventActions.forEventValueAndFlag(listener, TextEvent.LIST_TYPE_ACTION, attributeSet, -1);
    }
}
