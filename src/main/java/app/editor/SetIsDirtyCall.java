/*
 * Sets the editor controller's modified flag from a Boolean. Both paths share applyDirty, so this
 * reaches the controller in either state. IsDirtyCall, by contrast, answers false without the
 * controller before initialisation.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorController;

public final class SetIsDirtyCall extends TypedCall<Boolean> {

    public SetIsDirtyCall() {
        super("setIsDirty");
    }

    private static void applyDirty(Boolean isDirty, EditorApplet editorApplet) {
        final EditorController controller = editorApplet.getEditorController();
        controller.setEditorModified(isDirty);
    }

    @Override
    public void onInactive(EditorApplet editorApplet, Boolean isDirty) {
        applyDirty(isDirty, editorApplet);
    }

    @Override
    public void onActive(EditorApplet editorApplet, Boolean isDirty) {
        applyDirty(isDirty, editorApplet);
    }
}
