package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.RuleSource;

/**
 * The styles of the editor's document as the host reads them back: the style rules of the loaded
 * page, written as a style element.
 */
public final class DocumentStyleReader {

    private final EditorController controller;

    public DocumentStyleReader(EditorController controller) {
        this.controller = controller;
    }

    /** Empty while there is no editor. */
    public String getStyles() {
        final Editor editor = controller.getEditor();
        if (editor == null) {
            // An empty string, never null.
            return "";
        }
        // The document's style sheet must be a RuleSource or the cast below throws. Its rules are
        // written into this buffer with the arguments shown.
        final StringBuffer styles = new StringBuffer();
        ((RuleSource) editor.getEditorDocument().getStyleSheet()).writeRules(styles, "", false, false, "", true);
        return styles.toString();
    }
}
