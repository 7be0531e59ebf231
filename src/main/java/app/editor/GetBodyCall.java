/*
 * Returns the editor's text content via EditorTextUtils.getTextContent with its flag false. Before
 * initialisation, defaultValue throws IllegalStateException, so the caller gets an exception
 * instead of a value.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorTextUtils;

public final class GetBodyCall extends ValueCall<String> {

    public GetBodyCall() {
        super("getBody");
    }

    @Override
    public String defaultValue() {
        throw new IllegalStateException(getName() + " is not available before applet is loaded.");
    }

    @Override
    public String onActive(EditorApplet editorApplet) {
        return EditorTextUtils.getTextContent(editorApplet.getEditorController(), false);
    }
}
