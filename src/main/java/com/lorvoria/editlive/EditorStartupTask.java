package com.lorvoria.editlive;

import app.editor.ClosedEditor;
import app.editor.ThunkAction;

final class EditorStartupTask extends ThunkAction {

    private EditorThunk owner;

    EditorStartupTask(EditorThunk owner) {
        this.owner = owner;
    }
                
    @Override
    public final void run() {
        // Replaces the facade with a ClosedEditor. From then on every ELJBean delegate reaches the
        // closed editor, whose reset does nothing, so the crashed editor is cleaned up first (event
        // 6, as cleanup sends it) and its plugins stop.
        owner.bean.getEditor().reset();
        owner.bean.editorHolder.set(new ClosedEditor());
    }
}
