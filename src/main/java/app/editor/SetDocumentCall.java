/*
 * Loads a whole document: stores the text as the applet's source text, then gives it to the
 * editor's loadTemplate rather than replaceText. Before initialisation it throws
 * IllegalStateException.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

public final class SetDocumentCall extends TypedCall<String> {

    public SetDocumentCall() {
        super("setDocument");
    }

    @Override
    public void onInactive(EditorApplet editorApplet, String parameter) {
        throw new IllegalStateException(getName() + " is not available before applet is loaded.");
    }

    @Override
    public void onActive(final EditorApplet editorApplet, String documentText) {
        editorApplet.setSourceText(documentText);
        editorApplet.getEditorController().getEditor().loadTemplate(documentText);
    }
}
