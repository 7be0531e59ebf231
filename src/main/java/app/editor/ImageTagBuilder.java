/*
 * Renders a photo answer as an img element whose src is the photo URL, with no style and empty
 * content; the core argument is not used.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

final class ImageTagBuilder implements BiMapper {
    public Object apply(Object photoObject, Object coreObject) {
        final PhotoEmbed photo = (PhotoEmbed) photoObject;
        final List<Pair<String, String>> imageAttributes = Collections.singletonList(Pair.of(HTML.Attribute.SRC.toString(), photo.url.toString()));
        return HtmlWriter.element(HTML.Tag.IMG, imageAttributes, Collections.<Pair<String, String>>emptyList(), "");
    }
}
