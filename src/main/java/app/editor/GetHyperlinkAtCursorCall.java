package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorTextUtils;

/**
 * Returns "" before initialisation.
 */
public final class GetHyperlinkAtCursorCall extends LiveConnectCall<Boolean, String> {

    public GetHyperlinkAtCursorCall() {
        super("getHyperlinkAtCursor");
    }

    @Override
    public String invokeInactive(EditorApplet editorApplet, Boolean param) {
        return "";
    }

    @Override
    public String invokeActive(final EditorApplet applet, Boolean resolveUrl) {
        Thunk<String> getHyperlink = new Thunk<String>() {
            @Override
            public String getEditor() {
                return applet.getEditorApi().getHyperlinkAtCursor();
            }
        };
        // When resolveUrl is true, asks the editor API directly. Otherwise the selected hyperlink or
        // text is read as it stands.
        return resolveUrl ? getHyperlink.getEditor() : EditorTextUtils.getSelectedHyperlinkOrText(applet.getEditorController());
    }
}
