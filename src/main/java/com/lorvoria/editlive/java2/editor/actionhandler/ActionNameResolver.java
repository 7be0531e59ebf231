package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.ActionEntry;
import app.editor.Mapper;
import app.editor.Maybe;

import java.util.Collections;

/**
 * Resolves an action name that a built-in menu lists (the checker menu's items) to its entry; a
 * name that no source knows, such as a plugin's action, becomes the generic entry that raises an
 * event carrying its name, as a configured button with that name does.
 */
final class ActionNameResolver implements Mapper<String, ActionEntry> {

    private final ActionManager manager;

    ActionNameResolver(ActionManager manager) {
        this.manager = manager;
    }

    @Override
    public ActionEntry apply(String name) {
        final Maybe<ActionEntry> found = manager.lookupAction(name);
        // The generic entry gets a settings map that holds only the name. The map cannot be
        // changed.
        return found.isPresent() ? found.getOrDie() : manager.createAction(Collections.singletonMap("name", name));
    }
}
