package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utility class for checking if a style attribute is defined by a span.
 */
public final class SpanStyleUtil {
    private static final HTML.Tag SPAN_TAG = HTML.Tag.SPAN;

    /**
     * True only for a CSS attribute set inside the SPAN tag entry, not one set directly on the
     * attributes.
     */
    public static boolean isCssDefinedBySpan(AttributeSet initialAttributes, Object attributeName) {
        if (attributeName instanceof CSS.Attribute && initialAttributes.isDefined(SPAN_TAG)) {
            return ((AttributeSet) initialAttributes.getAttribute(SPAN_TAG)).isDefined(attributeName);
        }

        return false;
    }
}
