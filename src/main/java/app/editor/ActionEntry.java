/*
 * Pairs one action with two factories, one for a menu item and one for a toolbar component, so the
 * same action can appear in either place. Each create call runs its factory anew, and withAction
 * swaps the action while keeping both factories.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public final class ActionEntry {
	private final LorvoriaAction action;
	private final Mapper<LorvoriaAction, JMenuItem> menuItemFactory;
	private final QuadMapper<LorvoriaAction, Boolean, StyleSettings, PlatformInfo, JComponent> buttonFactory;

	public LorvoriaAction getAction() {
		return action;
	}

	public JMenuItem createMenuItem() {
		return menuItemFactory.apply(action);
	}

	public JComponent createButton(boolean showFlagIcon, StyleSettings s, PlatformInfo ctx) {
		return buttonFactory.apply(action, showFlagIcon, s, ctx);
	}

	public ActionEntry withAction(LorvoriaAction newAction) {
		return new ActionEntry(newAction, menuItemFactory, buttonFactory);
	}

	ActionEntry(LorvoriaAction action, Mapper<LorvoriaAction, JMenuItem> menuItemFactory, QuadMapper<LorvoriaAction, Boolean, StyleSettings, PlatformInfo, JComponent> buttonFactory) {
		// Only the action is checked here; both factories are stored as given.
		ArgumentCheck.requireNonNull(action);
		this.action = action;
		this.menuItemFactory = menuItemFactory;
		this.buttonFactory = buttonFactory;
	}
}
