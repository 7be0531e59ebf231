package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

/**
 * Decides how a paste of each kind of content comes into the editor.
 */
final class DisplayModeResolver {

    DisplayModeResolver(EditorController config) {
    }

    /**
     * Nothing comes into a pane that can't be edited. Plain text stays plain text; word-processor
     * and spreadsheet content ("wordImport", "excelImport") is cleaned; other HTML ("htmlImport")
     * keeps its styles, moved into the document's style sheet.
     */
    DisplayMode resolve(LorvoriaEditorPane editorPane, String kind, String mimeType) {
        // The editability check comes first, so a read-only pane takes nothing, not even plain
        // text.
        if (!editorPane.isEditable()) return DisplayMode.NONE;
        if ("plainText".equals(kind)) return DisplayMode.PLAIN_TEXT;
        // Any other kind, including null, is cleaned like word-processor content.
        return "htmlImport".equals(kind) ? DisplayMode.HTML_STYLED_EMBEDDED : DisplayMode.HTML_CLEAN;
    }
}
