/*
 * Inserts an HTML fragment at the cursor once the applet is initialised; before that the request
 * is silently dropped.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.mode.EditorMode;

public final class InsertHtmlAtCursorCall extends TypedCall<String> {

    public InsertHtmlAtCursorCall() {
        super("insertHTMLAtCursor");
    }

    @Override
    public void onInactive(EditorApplet editorApplet, String html) {
    }

    @Override
    public void onActive(EditorApplet editorApplet, final String html) {
        final Editor editor = editorApplet.getEditorController().getEditor();
        // In design mode the insertion is scheduled as an editor action that uses
        // CustomAction.insertHtml. Other modes insert directly, and the return keeps the fragment
        // from being inserted twice.
        if (editor.getMode() == EditorMode.DESIGN) {
            editor.scheduleAction(new ThunkAction() {
                @Override
                public void run() {
                    CustomAction.insertHtml(editor.getTextComponent(), editor.getDocumentModifier(), html);
                }
            }, new BatchOptions(2));
            return;
        }
        editor.insertHtml(html);
    }
}
