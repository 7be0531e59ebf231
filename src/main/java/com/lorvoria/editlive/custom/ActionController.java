package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;

import app.editor.ActionLookup;
import app.editor.ArgumentCheck;
import app.editor.CapsuleActions;
import app.editor.Iterables;
import app.editor.MenuEntry;
import app.editor.Mapper;
import app.editor.Maybe;
import app.editor.TypeCasts;

import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * Object that exposes the public API for the EditLive! Custom Actions plugin
 */
public final class ActionController {

    private ActionManager handler;

    /**
     * Constructor
     * @param a_ActionManager The ActionManager to use
     */
    ActionController(ActionManager a_ActionManager) {
        // Fails fast so every later call can rely on a non-null manager.
        ArgumentCheck.requireNonNull(a_ActionManager);
        handler = a_ActionManager;
    }

    /**
     * Get an LorvoriaAction by it's unique name
     * @param name A unique name identifying the action to retrieve
     * @return An LorvoriaAction which represents the default action code, or null if an action with the
     * specified unique name is not recognised
     */
    public LorvoriaAction getAction(String name) {
        return ActionLookup.toAction(handler.lookupAction(name));
    }

    /**
     * Create a new Action with given attributes
     * @param a_Attributes Attributes required for the new Action
     * @return New LorvoriaAction with a_Attributes specified
     */
    public LorvoriaAction getAction(Map<String, String> a_Attributes) {
        // getAction() is called unconditionally on the result of createAction.
        return handler.createAction(a_Attributes).getAction();
    }

    /**
     * Get an LorvoriaAction by it's unique name. This will also apply new attribute
     * values to the Action
     * @param a_Name A unique name identifying the action to retrieve
     * @param o_AttributeMap A map of attribute values to apply to the LorvoriaAction
     * @return An LorvoriaAction which represents the default action code, or null if an action with the
     * specified unique name is not recognised
     */
    public LorvoriaAction updateAction(String a_Name, Map<String,?> o_AttributeMap) {
        LorvoriaAction action = getAction(a_Name);
        if (action != null) {
            // Values are applied to the shared action object, so the changes are seen everywhere
            // it is used.
            for (Map.Entry<String,?> entry : o_AttributeMap.entrySet()) {
                action.putValue(entry.getKey(), entry.getValue());
            }
        }

        return action;
    }

    /**
     * Get an LorvoriaAction by it's title name
     * @param a_MenuActionName The title of the menu action for which we wish to obtain the LorvoriaAction
     * @return An LorvoriaAction which represents the menu action, or null if an action with the
     * the title is not found
     */
    public LorvoriaAction getMenuAction(final String a_MenuActionName) {
        // Scans menu entries in order and returns the first whose name equals the title ignoring
        // case; entries with a non-String name are skipped.
        return Iterables.findFirstSome( new Mapper<MenuEntry, Maybe<LorvoriaAction>>() {
            public Maybe<LorvoriaAction> apply(MenuEntry menuEntry) {
                final LorvoriaAction action = menuEntry.getAction().getAction();
                return TypeCasts.castOrEmpty(action.getValue(Action.NAME), String.class).flatMap(new Mapper<String, Maybe<LorvoriaAction>>() {
                    public Maybe<LorvoriaAction> apply(String s) {
                        return Maybe.ofIf(action, s.equalsIgnoreCase(a_MenuActionName));
                    }
                });
            }
        }, handler.getMenuBar()).orValue((LorvoriaAction) null);
    }

    /**
     * Returns the configured Toolbar buttons
     * @param inConfigItem The current configuration item the toolbar is displaying
     * @return List<List<LorvoriaAction>> A list containing CapsuleDisplay's representing an EditLiveToolbar.
     * These nested lists represent a hierarchical view of the toolbar structure
     * List<List<LorvoriaAction>>
     *      -level 1 contains capsules
     *          -level 2 contains collection of actions displayed in a capsule
     * Example
     * <pre>
     * {[A,B],[C],[D,E,F]}
     * [A,B] - [C] - [D,E,F]
     *  ^-- Capsule1                    -- Capsule3
     *        []   --Capsule2
     * </pre>
     */
    public List<List<LorvoriaAction>> getToolbarFromConfigItem(ConfigItem inConfigItem) {
        // Each inner list is one capsule of actions, in toolbar order.
        return CapsuleActions.toActionLists(handler.getToolbarActions(inConfigItem));
    }

}
