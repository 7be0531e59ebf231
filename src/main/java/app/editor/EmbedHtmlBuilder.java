/*
 * Turns a fetched embed answer into the HTML inserted into the document, packaged as a Mapper over
 * EmbedVariant. The four visitor cases, in order, make photos an img element, video and rich
 * answers a div from buildEmbedHtml carrying the page URL, size flags and float style, and links
 * an anchor. The URL, flags and float style are fixed at construction, and the anonymous mappers
 * read them through their builder reference.
 */
package app.editor;

import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTML;

final class EmbedHtmlBuilder implements Mapper {
    final String url;
    final Boolean specifySize;
    final Boolean keepAspectRatio;
    final Maybe<FloatStyle> floats;

    EmbedHtmlBuilder(String embedUrl, Boolean customSize, Boolean keepRatio, Maybe<FloatStyle> floatStyle) {
        this.url = embedUrl;
        this.specifySize = customSize;
        this.keepAspectRatio = keepRatio;
        this.floats = floatStyle;
    }

    public Object apply(Object variantObject) {
        final EmbedVariant variant = (EmbedVariant) variantObject;

        // The second and fourth mappers differ only in the variant they cast to and the EmbedType
        // they pass, which becomes the div's type data attribute.
        return variant.visit(new ImageTagBuilder(), new BiMapper() {
            private EmbedHtmlBuilder builder = EmbedHtmlBuilder.this;

            public Object apply(Object videoObject, Object coreObject) {
                final VideoEmbed video = (VideoEmbed) videoObject;
                final OEmbedCore core = (OEmbedCore) coreObject;
                return EmbedPanelFactory.buildEmbedHtml(video.html, video.width, video.height, core.thumbnail, builder.url, EmbedType.VIDEO, builder.specifySize, builder.keepAspectRatio, builder.floats);
            }
        }, new BiMapper() {
            private EmbedHtmlBuilder builder = EmbedHtmlBuilder.this;

            public Object apply(Object linkObject, Object coreObject) {
                // The anchor's href is the entered URL, and its text is the answer's title,
                // falling back to that same URL when the answer has no title.
                final List<Pair<String, String>> attributes = Collections.singletonList(Pair.of(HTML.Attribute.HREF.toString(), builder.url));
                return HtmlWriter.element(HTML.Tag.A, attributes, Collections.<Pair<String, String>>emptyList(), ((OEmbedCore) coreObject).title.orValue(builder.url));
            }
        }, new BiMapper() {
            private EmbedHtmlBuilder builder = EmbedHtmlBuilder.this;

            public Object apply(Object richObject, Object coreObject) {
                final RichEmbed rich = (RichEmbed) richObject;
                final OEmbedCore core = (OEmbedCore) coreObject;
                return EmbedPanelFactory.buildEmbedHtml(rich.html, rich.width, rich.height, core.thumbnail, builder.url, EmbedType.RICH, builder.specifySize, builder.keepAspectRatio, builder.floats);
            }
        });
    }
}
