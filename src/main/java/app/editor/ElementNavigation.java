/*
 * Wraps one Swing text Element as an ElementNavigator and passes each query on to ElementUtils
 * with the wrapped element.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.ElementNavigator;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class ElementNavigation implements ElementNavigator {
    private final Element element;

    public ElementNavigation(Element element) {
        this.element = element;
    }

    @Override
    public final Element getPreviousSibling() {
        return ElementUtils.getPreviousSibling(this.element);
    }

    @Override
    public final Element getAncestorWithTag(HTML.Tag tag) {
        // ElementUtils takes the tag first and the starting element second.
        return ElementUtils.findAncestorByTag(tag, this.element);
    }
}
