package app.editor;

import java.net.URL;

import javax.swing.text.Element;

/**
 * Image view that always shows a fixed placeholder image.
 */
public final class DefaultImageView extends ImageElementView {

    /**
     * Every instance shows the same placeholder URL, whatever the element's attributes.
     */
    private static final URL defaultImageUrl = IconLibrary.getAudioPlaceholderUrl();

    public DefaultImageView(Element elem) {
        super(elem, false);
    }

    @Override
    public final URL getImageURL() {
        return defaultImageUrl;
    }

} // class DefaultImageView
