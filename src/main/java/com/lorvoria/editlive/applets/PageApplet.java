package com.lorvoria.editlive.applets;

import app.editor.LiveConnectApi;

/**
 * The applet a page names: the editor applet, with the page's script API.
 */
public final class PageApplet extends EditorApplet {

    /** What the page's scripts call: getBody, setBody, isDirty and the rest. */
    public LiveConnectApi getScriptApi() {
        // Public so the page's scripts can reach the API through the applet.
        return appletInternalMethods;
    }
}
