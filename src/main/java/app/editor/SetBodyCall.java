/*
 * Replaces the editor's text: stores it as the applet's source text, then passes it to the
 * editor's replaceText. Before initialisation it throws IllegalStateException.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class SetBodyCall extends TypedCall<String> {

    public SetBodyCall() {
        super("setBody");
    }

    @Override
    public void onInactive(EditorApplet editorApplet, String parameter) {
        throw new IllegalStateException(getName() + " is not available before applet is loaded.");
    }

    @Override
    public void onActive(final EditorApplet editorApplet, String text) {
        editorApplet.setSourceText(text);
        editorApplet.getEditorController().getEditor().replaceText(text, null, true);
    }
}
