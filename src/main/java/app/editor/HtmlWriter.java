package app.editor;

import java.util.List;

import javax.swing.text.html.HTML;

/**
 * Writes one HTML element as text, from its attributes, its style properties and its inner HTML.
 */
public final class HtmlWriter {

    private HtmlWriter() {
    }

    /**
     * Writes the element with its attributes in the order given, then a style attribute holding the
     * style properties when there are any, then the inner HTML and the end tag. An element that
     * HTML leaves empty, such as img, gets no end tag when the inner HTML is empty.
     */
    public static String element(HTML.Tag tag, List<Pair<String, String>> attributes,
            List<Pair<String, String>> styles, String innerHtml) {
        // HTML.Tag's text is its lower-case tag name, so the start tag reads like "<img".
        final StringBuilder html = new StringBuilder().append('<').append(tag);
        for (Pair<String, String> attribute : attributes) {
            appendAttribute(html, attribute.first, attribute.second);
        }
        if (!styles.isEmpty()) {
            final StringBuilder style = new StringBuilder();
            for (Pair<String, String> property : styles) {
                // The separator goes only between properties, so color and margin give "color:
                // red; margin: 0" with no trailing "; ".
                if (style.length() > 0) style.append("; ");
                style.append(property.first).append(": ").append(property.second);
            }
            appendAttribute(html, HTML.Attribute.STYLE.toString(), style.toString());
        }
        html.append('>');
        // The end tag is left off only when both hold; an img with inner HTML still gets "</img>".
        if (innerHtml.isEmpty() && isEmptyTag(tag)) return html.toString();
        return html.append(innerHtml).append("</").append(tag).append('>').toString();
    }

    private static void appendAttribute(StringBuilder html, String name, String value) {
        // Only the value is escaped; the name is written as given.
        html.append(' ').append(name).append("=\"").append(StringEscaper.escapeAttribute(value)).append('"');
    }

    private static boolean isEmptyTag(HTML.Tag tag) {
        return tag == HTML.Tag.IMG || tag == HTML.Tag.BR || tag == HTML.Tag.HR || tag == HTML.Tag.INPUT
                || tag == HTML.Tag.PARAM || tag == HTML.Tag.AREA || tag == HTML.Tag.META || tag == HTML.Tag.LINK;
    }
}
