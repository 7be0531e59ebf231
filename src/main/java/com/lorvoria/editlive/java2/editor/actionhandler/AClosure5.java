package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.ActionEntry;
import app.editor.Mapper;

/**
 * Resolves one of the editor's own action names to its entry; the names asked for are all
 * built in, so one that no source knows is an error.
 */
final class AClosure5 implements Mapper<String, ActionEntry> {

    private final ActionManager manager;

    AClosure5(ActionManager manager) {
        this.manager = manager;
    }

    @Override
    public ActionEntry apply(String name) {
        return manager.lookupAction(name).getOrDie();
    }
}
