package app.editor;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.font.TextAttribute;
import java.text.Bidi;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Contains utility methods for working out the text direction of elements,
 * attribute sets, views and components.
 */ 
public final class AlignUtils {
    /**
     * Add a run direction attribute to a copy of the attributes. The direction is taken from the dir
     * attribute of the attributes if defined, otherwise from the dir attribute of the element.
     * @param element The element whose dir attribute is used when the attributes define none; if it is
     * a leaf the attributes are returned unchanged.
     * @param attributes The element attributes
     * @return The element attributes after the run direction has been applied.
     */
    public static AttributeSet applyRunDirection(Element element, AttributeSet attributes) {
        // Leaf attributes come back exactly as given, without a copy and without a RUN_DIRECTION
        // attribute.
        if (element.isLeaf()) {
            return attributes;
        }

        // The attributes' own dir takes precedence. The element passed in is read only when the
        // attributes define no dir.
        Boolean runDirection;
        if (attributes.isDefined(HTML.Attribute.DIR)) {
            runDirection = DirectionResolver.resolve(getDirectionAttribute(attributes)).toRunDirection();
        } else {
            runDirection = DirectionResolver.resolve(getDirectionAttribute(element.getAttributes())).toRunDirection();
        }

        // The run direction is added to a copy, so the caller's attribute set is not modified.
        MutableAttributeSet newAttributes = AttributeCopier.copyOf(attributes);
        newAttributes.addAttribute(TextAttribute.RUN_DIRECTION, runDirection);
        return newAttributes;
    }

    /**
     * check if the element has been set to right to left direction.
     * @param element The element
     * @return True if the given HTML element attributes consist of RTL direction.
     */
    public static boolean isRtlElement(Element element) {
        final String direction = getElementDirection(element);
        return DirectionResolver.resolve(direction).isRtl();
    }

    /**
     * Whether the element has its own alignment: an align attribute or a CSS text-align.
     */
    public static boolean isAligned(Element element) {
        final AttributeSet attributes = element.getAttributes();
        return attributes.isDefined(HTML.Attribute.ALIGN) || attributes.isDefined(CSS.Attribute.TEXT_ALIGN);
    }

    /**
     * Whether the element needs the bidi row layout: it reads right to left, or its text mixes
     * directions.
     */
    public static boolean isBidiElement(Element element) {
        if (isRtlElement(element)) {
            return true;
        }
        final Document doc = element.getDocument();
        final int end = Math.min(element.getEndOffset(), doc.getLength());
        try {
            final String text = doc.getText(element.getStartOffset(), end - element.getStartOffset());
            return Bidi.requiresBidi(text.toCharArray(), 0, text.length());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Check if the specified text direction is right to left.
     * @param attributes The element's attributes.
     * @return True if the given attributes consist of RTL direction.
     */
    public static boolean isRtlAttributes(AttributeSet attributes) {
        return DirectionResolver.resolve(getDirectionAttribute(attributes)).isRtl();
    }

    /**
     * Get the dir attribute associated with the HTML element.
     * @param attributes Contents of the HTML element.
     * @return The direction as a string.
     */
    private static String getDirectionAttribute(AttributeSet attributes) {
        return (String) attributes.getAttribute(HTML.Attribute.DIR);
    }

    /**
     * Get the dir attribute of the HTML element.
     * @param element Contents of the HTML.
     * @return The direction as a string.
     */
    public static String getElementDirection(Element element) {
        return getDirectionAttribute(element.getAttributes());
    }

    /**
     * Find if the element of the view was set to RTL direction.
     * @param view The view.
     * @return True if their attribute has dir=RTL as HTML attribute.
     */
    public static boolean isRtlView(View view) {
        Element element = view.getElement();
        return isRtlElement(element);
    }

    /**
     * Find if the current component is in RTL or not.
     * @param component The component.
     * @return True if the text is non-left to right
     */
    public static boolean isRtlComponent(Component component) {
        // UNKNOWN orientation counts as left to right, so this returns false for it.
        ComponentOrientation orientation = component.getComponentOrientation();
        return !orientation.isLeftToRight();
    }

}
