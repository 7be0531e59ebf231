package com.lorvoria.editlive.applets;

import app.editor.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;

/**
 * Takes the editor out of its full screen window and back into the page (event 5).
 */
final class RestoreAction {

    private final EditorEventBroadcaster broadcaster;

    RestoreAction(EditorEventBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    void restore() {
        // This only broadcasts; whatever handles the browser mode event moves the editor back.
        broadcaster.broadcastSimpleEvent(TextEvent.BROWSER_MODE);
    }
}
