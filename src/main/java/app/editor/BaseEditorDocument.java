package app.editor;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The HTML document the editor's document builds on.
 */
public abstract class BaseEditorDocument extends HTMLDocument {

    protected BaseEditorDocument(StyleSheet styles) {
        super(styles);
    }
}
