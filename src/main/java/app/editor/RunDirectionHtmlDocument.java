package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * An <code>HTMLDocument</code> which applies a run direction to each branch element based on its DIR attribute.
 * If a branch element does not have a DIR attribute, the run direction is taken from the DIR attribute of its
 * parent element.
 * For leaf elements, the attributes are copied.
 */
public class RunDirectionHtmlDocument extends HTMLDocument {
    public RunDirectionHtmlDocument(StyleSheet styles) {
        super(styles);
    }

    /**
     * Create a branch element with a RUN_DIRECTION attribute, using the value
     * of the DIR attribute, if defined, or else the DIR attribute of the parent.
     * @param parent element containing the data.
     * @param a styling attributes.
     * @return The element that is created.
     */
    @Override
    public final Element createBranchElement(Element parent, AttributeSet a) {
        // The parent is the fallback, so a branch without dir takes the parent's dir. Only the
        // parent's DIR attribute is read, not its RUN_DIRECTION.
        return super.createBranchElement(parent, AlignUtils.applyRunDirection(parent, a));
    }

    /**
     * Create a leaf element with a copy of the specified attributes.
     * @param parent parent element.
     * @param a attributes for the element.
     * @param p0 Offset of element start.
     * @param p1 Offset of element end.
     * @return Element.
     */
    @Override
    public final Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) {
        // Each leaf gets a deep copy, so it never shares a mutable set with the caller. A null set
        // stays null.
        AttributeSet newA = a == null ? null : AttributeSetCopier.deepCopy(a);
        return super.createLeafElement(parent, newA, p0, p1);
    }
}
