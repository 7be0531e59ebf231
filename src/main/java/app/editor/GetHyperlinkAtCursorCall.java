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
            public String get() {
                final String href = applet.getEditorApi().getHyperlinkAtCursor();
                // A relative href is resolved against the document's base URL; no link stays "".
                return href.isEmpty() ? href : UrlEncoder.resolveRelative(applet.getEditorApi().getBaseURL(), href);
            }
        };
        // When resolveUrl is true, the link's address is resolved. Otherwise the selected hyperlink
        // or text is read as it stands.
        return resolveUrl ? getHyperlink.get() : EditorTextUtils.getSelectedHyperlinkOrText(applet.getEditorController());
    }
}
