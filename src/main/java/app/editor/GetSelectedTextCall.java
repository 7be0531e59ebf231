package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.mode.EditorMode;

/**
 * Returns "" before the applet has loaded.
 */
public final class GetSelectedTextCall extends ValueCall<String> {

    public GetSelectedTextCall() {
        super("getSelectedText");
    }

    @Override
    public String defaultValue() {
        return "";
    }

    @Override
    public String onActive(EditorApplet applet) {
        Editor editor = applet.getEditorController().getEditor();
        return editor.getMode() == EditorMode.CODE ? editor.getSelectedText() : EditorTextUtils.getSelectedText(applet.getEditorController());
    }
}
