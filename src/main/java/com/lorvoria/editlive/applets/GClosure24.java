package com.lorvoria.editlive.applets;

import app.editor.ThunkAction;

/**
 * Puts the initial content into the new editor, then tells the applet the content is ready
 * (event 268).
 */
final class GClosure24 extends ThunkAction {

    private final EditorApplet applet;

    private final String initial;

    GClosure24(EditorApplet applet, String initial) {
        this.applet = applet;
        this.initial = initial;
    }

    @Override
    public void getEditorState() {
        AppletState state = applet.state;
        if (state == null) {
            return;
        }
        if (!initial.isEmpty()) {
            state.editorComponent.getSourceView().replaceText(initial, null, true);
            state.controller.setEditorModified(false);
        }
        state.controller.eventBroadcaster.broadcastSimpleEvent(268);
    }
}
