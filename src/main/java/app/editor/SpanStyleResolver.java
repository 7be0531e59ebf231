/*
 * Fills in span attributes for an element from its own and its resolve parents' span settings,
 * limited to names that the document's "span" style defines.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

public final class SpanStyleResolver {

    private final StyledDocument document;

    public SpanStyleResolver(StyledDocument document) {
        this.document = document;
    }

    public final AttributeSet resolveSpanAttributes(Element elem, AttributeSet attrs) {
        // Attributes without a span entry, or a document without a span style, are returned as
        // given.
        if (!attrs.isDefined(HTML.Tag.SPAN)) {
            return attrs;
        }

        Style spanStyle = document.getStyle("span");
        if (spanStyle == null) {
            return attrs;
        }

        MutableAttributeSet originalAttrs = AttributeSetCopier.copy(attrs);
        MutableAttributeSet spanStyleAttrs = (MutableAttributeSet) originalAttrs.getAttribute(HTML.Tag.SPAN);

        // Add styles to the span
        for (AttributeSet attributeSet = elem.getAttributes(); attributeSet != null;
             attributeSet = attributeSet.getResolveParent()) {
            AttributeSet a = (AttributeSet) attributeSet.getAttribute(HTML.Tag.SPAN);
            if (a != null) {
                for (Enumeration<?> names = a.getAttributeNames(); names.hasMoreElements();) {
                    Object name = names.nextElement();

                    // A name is taken only if the copy lacks it, so the nearest set in the chain
                    // wins and later ancestors cannot override it.
                    if (spanStyle.getAttribute(name) != null && !originalAttrs.isDefined(name)) {
                        Object value = a.getAttribute(name);
                        originalAttrs.addAttribute(name, value);
                        spanStyleAttrs.addAttribute(name, value);
                    }
                }
            }
        }
        
        return originalAttrs;
    }
}
