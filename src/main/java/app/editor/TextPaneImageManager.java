/*
 * Adapts a JTextPane to the ImageManager interface. Both lookups delegate to ImageUtils: one
 * returns the selected image element, the other a map from strings to image elements.
 */
package app.editor;

import com.lorvoria.editlive.model.ImageManager;

import java.util.Collection;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Image manager backed by a text pane.
 */
public final class TextPaneImageManager implements ImageManager {
    private final JTextPane pane;

    public TextPaneImageManager(JTextPane pane) {
        this.pane = pane;
    }

    final public Element getImageElement() {
        return ImageUtils.getSelectedImage(pane);
    }

    /**
     * Scans the pane's current document on every call, using the given tag-to-attribute map.
     */
    final public Map<String, Collection<Element>> getLocalFilesWithAttributes(Map<HTML.Tag, HTML.Attribute> attributes) {
        return ImageUtils.collectFileImages(pane.getDocument(), attributes);
    }
}
