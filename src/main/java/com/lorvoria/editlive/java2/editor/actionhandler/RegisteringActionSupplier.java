package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.ActionEntry;
import app.editor.Maybe;
import app.editor.Thunk;

/**
 * Builds an action not yet registered and registers it under its name, so the next lookup finds
 * it instead of building it again.
 */
final class RegisteringActionSupplier extends Thunk<Maybe<ActionEntry>> {

    private final ActionManager manager;
    private final String name;

    RegisteringActionSupplier(ActionManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    @Override
    public Maybe<ActionEntry> get() {
        Maybe<ActionEntry> built = manager.buildAction(name);
        // The body runs only for an entry that was built. An empty result is returned
        // unregistered, so the next lookup tries to build again.
        for (ActionEntry entry : built) {
            ActionManager.register(manager, name, entry);
        }
        return built;
    }
}
