package app.editor;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.text.Element;

import com.lorvoria.editlive.common.ElementUtils;

public class EmbeddedObjectView extends ImageElementView {

    /**
     * Chosen when the view is constructed: checkIframe reads the element through the field
     * initializer.
     */
    private final URL placeholderUrl = checkIframe();

    public EmbeddedObjectView(Element element) {
        super(element);
    }

    /**
     * Returns the URL of the element's thumbnail, or the placeholder
     * icon when there is none.
     */
    @Override
    public URL getImageURL() {
        // The thumbnail attribute is used when it is present and parses as a URL. A missing or
        // unparsable value falls back to the placeholder icon.
        return Maybe.ofNullable(getElement().getAttributes().getAttribute("data-lorvoria-thumbnail"))
            .flatMap(thumbnailCache)
            .orValue(placeholderUrl);
    }


    private static final Mapper<Object, Maybe<URL>> thumbnailCache = new Mapper<Object, Maybe<URL>>() {
        @Override
        public final Maybe<URL> apply(Object thumbnail) {
            return UrlUtils.parseUrl(thumbnail.toString()).value();
        }
    };

    @Override
    protected void paintImage(Graphics g, Rectangle allocation, Image img, ImageObserver imageObserver) {
        IntSize imgSize = ImageSizes.sizeOf(img);
        IntRect bounds = IntRect.fromRectangle(allocation);
        // The image is centered in the allocation at its own size rather than stretched.
        IntRect centered = Centering.centerWithin(bounds, imgSize);
        GraphicsUtil.drawImageInBounds(g, img, centered, this.getContainer());
    }


    /**
     * Picks the placeholder icon for an iframe or for any other object.
     */
    public final URL checkIframe() {
        // Tags are compared by reference, which relies on getTag returning the shared tag
        // instance.
        if (ElementUtils.getTag(this.getElement()) == ExtraHtmlTag.iframe) {
            return EmbeddedObjectView.class.getResource("/com/lorvoria/editlive/java2/editor/images/iframe_32.png");
        }

        return EmbeddedObjectView.class.getResource("/com/lorvoria/editlive/java2/editor/images/object_32.png");
    }
}
