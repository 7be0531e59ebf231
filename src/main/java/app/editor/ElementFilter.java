package app.editor;

import com.lorvoria.editlive.common.EditorController;

/**
 * What the editor gives the HTML cleaner while it writes the editor's HTML out: the style sheet
 * text that takes the place of the document's style element content.
 */
public final class ElementFilter {

    /**
     * Null until setContent is called, and setContent(null) makes it null again.
     */
    private String content;

    /** Made for the editor whose HTML is written. */
    public ElementFilter(EditorController editor) {
    }

    /**
     * Kept as given, with no checking.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /** The style text, or null when none was given. */
    public String getContent() {
        return content;
    }
}
