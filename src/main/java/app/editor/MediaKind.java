/*
 * Lists the two media kinds, each carrying the HTML tag that MediaSource writes and that Source
 * uses in its type attribute.
 */
package app.editor;

import javax.swing.text.html.HTML;

public enum MediaKind {
    VIDEO(ExtraHtmlTag.video),
    AUDIO(ExtraHtmlTag.audio);

    public final HTML.Tag tag;

    MediaKind(HTML.Tag tag) {
        this.tag = tag;
    }
}
