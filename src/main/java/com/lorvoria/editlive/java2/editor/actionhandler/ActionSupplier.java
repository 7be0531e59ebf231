package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.ActionEntry;
import app.editor.CapsuleActions;
import app.editor.Thunk;

/**
 * The plain entry of an action that no registered entry stands for.
 */
final class ActionSupplier extends Thunk<ActionEntry> {

    private final LorvoriaAction action;

    ActionSupplier(LorvoriaAction action) {
        this.action = action;
    }

    @Override
    public ActionEntry get() {
        // Nothing is cached here; each call asks CapsuleActions for the entry again.
        return CapsuleActions.entryFor(action);
    }
}
