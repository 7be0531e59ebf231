package com.lorvoria.editlive.applets;

import app.editor.BrowserType;
import app.editor.PlatformInfo;
import app.editor.Maybe;

/**
 * Builds the editor at once, and tears it down when the browser destroys the applet (or the
 * editor asks to clean up); stopping and hiding keep it.
 */
class DefaultCleanupStrategy implements CleanupStrategy {

    @Override
    public void init(EditorApplet applet, PlatformInfo context, BrowserType browser, Maybe<String> initialContent) {
        // The editor is built at once; the platform and browser are not consulted here.
        applet.doDoInit(initialContent);
    }

    @Override
    public void hide(EditorApplet applet) {
    }

    @Override
    public void stop(EditorApplet applet) {
    }

    @Override
    public void destroy(EditorApplet applet) {
        applet.startCleanupStuff();
    }

    @Override
    public void cleanup(EditorApplet applet) {
        // Cleanup does the same teardown as destroy.
        applet.startCleanupStuff();
    }
}
