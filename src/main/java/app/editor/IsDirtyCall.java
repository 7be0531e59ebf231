/*
 * Reports whether the editor has been modified; before initialisation it answers false without
 * touching the editor controller.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class IsDirtyCall extends ValueCall<Boolean> {

    public IsDirtyCall() {
        super("isDirty");
    }

    @Override
    public Boolean defaultValue() {
        return false;
    }

    @Override
    public Boolean onActive(EditorApplet editorApplet) {
        // The result is whatever isEditorModified() reports.
        return editorApplet.getEditorController().isEditorModified();
    }
}
