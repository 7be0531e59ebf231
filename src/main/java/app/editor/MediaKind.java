package app.editor;

import javax.swing.text.html.HTML;

/**
 * Each kind holds the HTML tag used when writing the element.
 */
public enum MediaKind {
    VIDEO(ChangeType.VIDEO_TAG),
    AUDIO(ChangeType.AUDIO_TAG);

    public final HTML.Tag tag;

    MediaKind(HTML.Tag tag) {
        this.tag = tag;
    }
}
