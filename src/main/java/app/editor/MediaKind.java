package app.editor;

import javax.swing.text.html.HTML;

/**
 * Each kind holds the HTML tag used when writing the element.
 */
public enum MediaKind {
    VIDEO(ChangeType.video),
    AUDIO(ChangeType.audio);

    public final HTML.Tag tag;

    MediaKind(HTML.Tag tag) {
        this.tag = tag;
    }
}
