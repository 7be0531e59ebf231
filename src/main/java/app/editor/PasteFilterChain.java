/*
 * Runs a pasted string through each of the editor's paste filters in the order returned, each
 * filter's output feeding the next.
 */
package app.editor;

import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.common.EditorController;

public final class PasteFilterChain {

    private final EditorController editor;

    public PasteFilterChain(EditorController editorController) {
        editor = editorController;
    }

    public final String filter(String s) {
        for (PasteFilter pasteFilter : editor.getPasteFilters())
            s = pasteFilter.filterIn(s);
        return s;
    }
}
