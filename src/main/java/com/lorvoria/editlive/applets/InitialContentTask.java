package com.lorvoria.editlive.applets;

import app.editor.ModeEvents;
import app.editor.ThunkAction;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.mode.EditorMode;

/**
 * Puts the initial content into the new editor, shows the source view if the page's startupMode
 * asks for it, then tells the applet the content is ready (event 268).
 */
final class InitialContentTask extends ThunkAction {

    private final EditorApplet applet;

    private final String initial;

    InitialContentTask(EditorApplet applet, String initial) {
        this.applet = applet;
        this.initial = initial;
    }

    @Override
    public void run() {
        AppletState state = applet.state;
        // The applet may have been torn down before the task ran; then there is no editor to fill.
        if (state == null) {
            return;
        }
        // Empty initial text leaves the editor and its dirty flag untouched.
        if (!initial.isEmpty()) {
            state.editorComponent.getEditor().replaceText(initial, null, true);
            // Loading the initial text is not a user edit, so the dirty flag is cleared after it.
            state.controller.setEditorModified(false);
        }
        if (applet.getEditorModel().getStartupMode() == EditorMode.CODE) {
            ModeEvents.scheduleModeEvent(EditorMode.CODE, state.controller.eventBroadcaster);
        }
        // Sent last, so listeners find the content already in place.
        state.controller.eventBroadcaster.broadcastSimpleEvent(TextEvent.MENUBAR_CREATED);
    }
}
