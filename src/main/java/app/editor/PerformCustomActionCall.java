/*
 * Runs a named custom action on the applet. Once initialised it runs immediately; before that it
 * is handed to Dispatch.runLater, so an early request is deferred rather than dropped.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class PerformCustomActionCall extends TypedCall<String> {

    public PerformCustomActionCall() {
        super("performCustomActionLiveConnect");
    }

    @Override
    public void onInactive(final EditorApplet applet, final String action) {
        Dispatch.runLater(new ThunkAction() {
            @Override
            public void run() {
                applet.performCustomAction(action);
            }
        });
    }

    @Override
    public void onActive(EditorApplet editorApplet, String actionName) {
        editorApplet.performCustomAction(actionName);
    }
}
