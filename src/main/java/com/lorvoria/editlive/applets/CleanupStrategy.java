package com.lorvoria.editlive.applets;

import app.editor.BrowserType;
import app.editor.PlatformInfo;
import app.editor.Maybe;

/**
 * How the applet starts its editor and is torn down as the browser shows, hides, stops and
 * destroys it.
 */
interface CleanupStrategy {

    /**
     * initialContent is what the new editor starts with. Implementations decide which of the later
     * calls tear the editor down.
     */
    void init(EditorApplet applet, PlatformInfo context, BrowserType browser, Maybe<String> initialContent);

    void hide(EditorApplet applet);

    void stop(EditorApplet applet);

    void destroy(EditorApplet applet);

    void cleanup(EditorApplet applet);
}
