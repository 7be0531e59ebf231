/*
 * Consumer run on each container element to set or clear its dir attribute. When sameDirection is
 * true it removes DIR from the element and sets nothing. Otherwise it writes DIR with the stored
 * direction and removes nothing.
 */
package app.editor;

import java.util.Collections;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

final class DirectionApplier extends Consumer {

    private boolean sameDirection;
    private String direction;
    private TextDirection textDirection;

    DirectionApplier(final TextDirection _td, final boolean _sd, final String _d) {
        textDirection = _td;
        sameDirection = _sd;
        direction = _d;
    }

    // Toggles: an element already in this direction loses its dir attribute
    @Override
    public final void accept(final Object obj) {
        // Any object that is not an Element throws ClassCastException here.
        final Element candidate = (Element) obj;

        final DirectionApplier da = this;
        if (da.sameDirection) {
            da.textDirection.textOps.setElementAttributes(candidate, AttributeCopier.empty(), Collections.singleton(HTML.Attribute.DIR));
            return;
        }

        final AttributeSetImpl attributesCopy = new AttributeSetImpl();
        // For example, direction "rtl" gives the element dir="rtl".
        attributesCopy.addAttribute(HTML.Attribute.DIR, da.direction);

        da.textDirection.textOps.setElementAttributes(candidate, attributesCopy, Collections.<HTML.Attribute>emptySet());
    }
}
