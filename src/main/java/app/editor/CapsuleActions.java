/*
 * Factory methods that turn actions and action groups into ActionEntry values, each choosing which
 * menu-item and toolbar builders the entry uses. Group methods first build their action from an
 * ActionBuilder. Entries with a popup share one popup factory between the menu side, through
 * MenuWithPopup, and the toolbar side, through CapsuleActionButton or SegmentedGroupFactory. The
 * five entry methods near the end differ only in which ComboRenderers factory builds the toolbar
 * side.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.JPopupMenu;

public final class CapsuleActions {

	/**
	 * Method reference to entryFor, for places that expect a Mapper.
	 */
	public static final Mapper<LorvoriaAction, ActionEntry> ENTRY_FACTORY = CapsuleActions::entryFor;

	/**
	 * Keeps the nesting of the input: each inner list of entries becomes an inner list of their
	 * actions.
	 */
	public static List<List<LorvoriaAction>> toActionLists(List<List<ActionEntry>> entryLists) {
		return Lists.mapNestedLists(ActionLookup.actionExtractor, entryLists);
	}

	public static ActionEntry entryFor(LorvoriaAction action) {
		// The button is built from whatever action the entry holds, so an entry copied by
		// withAction builds its button from the new action.
		return new ActionEntry(action, MenuItemFactory.factory, (entryAction, showFlagIcon, s, ctx) ->
																															new ToolbarToggleButton(entryAction, s, ctx, showFlagIcon));
	}

	public static ActionEntry fromGroup(ActionBuilder builder) {
		return entryFor(builder.build());
	}

	public static ActionEntry fromGroupItems(ActionBuilder builder, List<ActionEntry> items) {
		// The thunk rebuilds the popup from items on every call, creating fresh menu items each
		// time; an empty list gives an empty popup.
		return menuEntry(builder.build(), new Thunk<JPopupMenu>() {
			@Override
			public JPopupMenu get() {
				JPopupMenu menu = new JPopupMenu();

				for (ActionEntry item: items)
					menu.add(item.createMenuItem());

				return menu;
			}
		});
	}

	public static ActionEntry fromGroupMenu(ActionBuilder builder, Thunk<JPopupMenu> items) {
		return menuEntry(builder.build(), items);
	}

	public static ActionEntry menuEntry(LorvoriaAction baseAction, Thunk<JPopupMenu> menuFactory) {
		// curryBi fixes menuFactory as the first argument of POPUP_FACTORY, leaving a Mapper from
		// action to menu item.
		return new ActionEntry(
				baseAction,
				Functions.curryBi(
						MenuWithPopup.POPUP_FACTORY,
						menuFactory
				),
				(action, showFlagIcon, s, ctx) ->
						CapsuleActionButton.create(baseAction, s, menuFactory, showFlagIcon)
		);
	}

	public static ActionEntry segmentPairEntry(
			LorvoriaAction leftAction,
			LorvoriaAction rightAction,
			Mapper<Unit, JPopupMenu> rightPopupFactory,
			Mapper<Unit, JPopupMenu> leftPopupFactory) {
		// rightPopupFactory feeds only the menu item, which shows leftAction; leftPopupFactory
		// goes into the slot SegmentedGroupFactory names rightActionPopupFactory, so it opens from
		// the chevron segment.
		return new ActionEntry(
				leftAction,
				Functions.curryBi(MenuWithPopup.POPUP_FACTORY, rightPopupFactory),
				(action, showFlagIcon, styleSettings, editorContext) ->
						SegmentedGroupFactory.create(leftAction, rightAction, showFlagIcon, styleSettings, editorContext, leftPopupFactory)
		);
	}

	/**
	 * These five entries all use SubmenuItem for the menu side.
	 */
	public static ActionEntry plainEntry(LorvoriaAction action) {
		return new ActionEntry(action, SubmenuItem.factory, ComboRenderers.actionFactory);
	}

	public static ActionEntry centeredEntry(LorvoriaAction action) {
		return new ActionEntry(action, SubmenuItem.factory, ComboRenderers.timesFactory);
	}

	public static ActionEntry rightEntry(LorvoriaAction action) {
		return new ActionEntry(action, SubmenuItem.factory, ComboRenderers.sizedFactory);
	}

	public static ActionEntry justifiedEntry(LorvoriaAction action) {
		return new ActionEntry(action, SubmenuItem.factory, ComboRenderers.plainFactory);
	}

	public static ActionEntry fullEntry(LorvoriaAction action) {
		return new ActionEntry(action, SubmenuItem.factory, ComboRenderers.textFactory);
	}

	/**
	 * Never empty: both wrap methods return Maybe.some of the built entry.
	 */
	public static Maybe<ActionEntry> wrapMenuEntries(ActionBuilder group, Thunk<JPopupMenu> items) {
		return Maybe.some(fromGroupMenu(group, items));
	}

	public static Maybe<ActionEntry> wrapEntries(ActionBuilder group, List<ActionEntry> entries) {
		return Maybe.some(fromGroupItems(group, entries));
	}
}
