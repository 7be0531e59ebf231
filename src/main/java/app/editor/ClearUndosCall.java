/*
 * Clears the editor's undo history through its editor API; the same call runs whether or not the
 * applet has finished initialising.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class ClearUndosCall extends VoidCall {

    public ClearUndosCall() {
        super("clearUndos");
    }

    @Override
    public void onActive(EditorApplet editorApplet) {
        editorApplet.getEditorApi().clearUndos();
    }

    @Override
    public void onInactive(EditorApplet editorApplet) {
        editorApplet.getEditorApi().clearUndos();
    }

}
