package com.lorvoria.editlive.applets;

/**
 * On a Mac the browser may hide the applet as the page is left without stopping it, so hiding
 * tears the editor down too.
 */
final class MacCleanupStrategy extends DefaultCleanupStrategy {

    static CleanupStrategy create() {
        return new MacCleanupStrategy();
    }

    @Override
    public void hide(EditorApplet applet) {
        // Hiding tears down as destroy does; stopping still keeps the editor, as in the default.
        applet.startCleanupStuff();
    }
}
