/*
 * Returns the editor document's stylesheet rules as text. It returns "" before initialisation or
 * when no controller or editor exists. The rules are written into a buffer; if the output contains
 * "<style", a fixed number of characters is cut from both ends.
 */
package app.editor;

import com.lorvoria.editlive.applets.EditorApplet;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.RuleSource;

public final class GetCompleteStylesCall extends ValueCall<String> {

    public GetCompleteStylesCall() {
        super("getCompleteStyles");
    }

    @Override
    public String defaultValue() {
        return "";
    }

    @Override
    public String onActive(EditorApplet editorApplet) {
        String out = "";
        final EditorController editorController = editorApplet.getEditorController();
        if (editorController != null) {
            final Editor editor = editorController.getEditor();
            if (editor != null) {
                final EditorDocument editorDocument = editor.getEditorDocument();
                final StringBuffer styles = new StringBuffer();
                // The cast requires the document's stylesheet to be a RuleSource; any other type
                // throws ClassCastException.
                final RuleSource editorStyleSheet = (RuleSource) editorDocument.getStyleSheet();
                editorStyleSheet.writeRules(styles, "", false, false, "", true);
                // If it has the style tag then we need to strip it
                if (styles.indexOf("<style") >= 0) {
                    // remove the tag
                    styles.delete(0, 23);
                    // The first 23 characters are gone by this point, and the last 8 go next: a
                    // 100-character buffer keeps 69 characters, original positions 23 through 91.
                    int styleLength = styles.length();
                    styles.delete(styleLength - 8, styleLength);
                }
                out = styles.toString();
            }
        }
        return out;
    }
}
