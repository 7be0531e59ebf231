package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigSettings;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Picks the image view of an element that is drawn as a picture though it is no img: a video shows
 * its poster, an audio clip a fixed placeholder, and an equation the image its MathML renders to.
 */
public final class ImageViews {

    private ImageViews() {
    }

    /**
     * Tags are compared by identity, so only the exact ExtraHtmlTag video and audio constants get
     * the poster or placeholder view.
     */
    public static View create(Element e, EditorController editor, ConfigSettings config) {
        HTML.Tag tag = ElementUtils.getTag(e);
        if (tag == ExtraHtmlTag.video) {
            return new PosterImageView(e);
        }
        if (tag == ExtraHtmlTag.audio) {
            return new DefaultImageView(e);
        }
        // Every other tag, equations included, gets the lazily loaded image view.
        return LazyImageView.create(e, editor, config);
    }
}
