package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EditorTextUtils;

/**
 * Adapt {@link EditorController}.
 */

public final class EditorSource
{
    private final EditorController source;

    public EditorSource(final EditorController source) {
        this.source = source;
    }

    /**
     * Returns the text for the wrapped controller.
     */

    public final String getName() {
        // The text comes from EditorTextUtils.getEditorText for the wrapped controller.
        return EditorTextUtils.getEditorText(source);
    }
}
