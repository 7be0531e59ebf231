package com.lorvoria.editlive.insertHTML;

import app.editor.ActionEntry;
import app.editor.CapsuleActions;
import app.editor.PlatformInfo;
import app.editor.IconLibrary;
import app.editor.Maybe;
import app.editor.MenuActionBase;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ConfigSettings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.Action;

/**
 * Provides the configuration's custom toolbar combo boxes: a customToolbarComboBox in a toolbar
 * answers to its name (with or without the "tlb" prefix) and lists its configured items, which
 * usually insert a piece of HTML at the cursor.
 */
public final class InsertHTML extends MenuActionBase {

    public InsertHTML(final ActionManager actionManager, final PlatformInfo editorContext) {
        super(actionManager, editorContext);
    }

    @Override
    public Maybe<ActionEntry> create(final String name) {
        final ConfigSettings settings = _handler.getEditor().getConfigSettings();
        final ConfigItem toolbars = settings.getRootItem().getFirstChildItem("toolbars");
        // Without a toolbars section no combo is configured, so every name is unknown.
        if (toolbars == null) {
            return Maybe.empty();
        }
        // The first matching combo across all toolbars wins; later combos with the same name are
        // ignored.
        for (final ConfigItem toolbar : toolbars.getAllChildItems()) {
            for (final ConfigItem combo : toolbar.getChildItems("customToolbarComboBox")) {
                final String comboName = combo.getSetting("name");
                // Names match ignoring case, and a combo named "tlbX" answers to both "X" and
                // "tlbX".
                if (name.equalsIgnoreCase(comboName) || ("tlb" + name).equalsIgnoreCase(comboName)) {
                    final LorvoriaAction action = ActionManager.createCustomComboAction(_handler, combo.getSettings(), settings);
                    // Every custom combo gets the add-HTML icon, whatever its items insert.
                    action.putValue(Action.SMALL_ICON, IconLibrary.getAddHtmlIcon());
                    return Maybe.some(CapsuleActions.fullEntry(action));
                }
            }
        }
        return Maybe.empty();
    }
}
