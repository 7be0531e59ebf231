/*
 * Returns the whole document from EditorTextUtils.getNormalisedText with its flag true, unlike
 * GetBodyCall's getTextContent with false. Before initialisation, defaultValue throws
 * IllegalStateException instead of returning a value.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;

public final class GetDocumentCall extends ValueCall<String> {

    public GetDocumentCall() {
        super("getDocument");
    }

    @Override
    public String defaultValue() {
        throw new IllegalStateException(getName() + " is not available before applet is loaded.");
    }

    @Override
    public String onActive(EditorApplet editorApplet) {
        final EditorController editorController = (editorApplet).getEditorController();
        return EditorTextUtils.getNormalisedText(editorController, true);
    }
}
