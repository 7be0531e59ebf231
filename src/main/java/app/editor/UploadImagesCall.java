/*
 * Requests an upload by broadcasting a custom-action TextEvent of kind UPLOAD_FILES on the
 * controller's event broadcaster. Before initialisation no event is sent.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.TextEvent;

public final class UploadImagesCall extends VoidCall {

    public UploadImagesCall() {
        super("uploadImages");
    }

    @Override
    public void onActive(EditorApplet applet) {
        TextEvent event = new TextEvent(this, TextEvent.CUSTOM_ACTION, null, TextEvent.CustomAction.UPLOAD_FILES);
        applet.getEditorController().eventBroadcaster.broadcastEvent(event);
    }

    @Override
    public void onInactive(EditorApplet editorApplet) {
    }

}
