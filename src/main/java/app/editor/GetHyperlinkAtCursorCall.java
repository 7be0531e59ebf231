package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;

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
        // When resolveUrl is true, asks the editor API directly. Otherwise the editor's optional
        // state is used, with the API call as the fallback when that state is absent.
        return resolveUrl ? getHyperlink.getEditor() : applet.getEditorController().getEditor().getOptionalEditorState().orGet(getHyperlink);
    }
}
