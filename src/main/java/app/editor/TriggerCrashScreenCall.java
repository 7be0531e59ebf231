/*
 * Asks the applet to show its crash screen; the request does nothing until the applet is
 * initialised.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class TriggerCrashScreenCall extends VoidCall {

    public TriggerCrashScreenCall() {
        super("triggerCrashScreen");
    }

    @Override
    public void onActive(EditorApplet editorApplet) {
        editorApplet.triggerCrashScreen();
    }

    @Override
    public void onInactive(EditorApplet editorApplet) {
    }
}
