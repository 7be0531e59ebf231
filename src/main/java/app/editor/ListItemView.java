/*
 * Paints list item markers while the list's children are painted. Each paint resets the counter to
 * the start number that setPropertiesFromAttributes parses from the START attribute. That method
 * also builds the marker painter, so it has to run before painting. paintChild draws a marker for
 * each LI child. For other children that are not nested UL or OL lists, paintChildren searches
 * their views recursively for LI views and advances the same counter.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * List view that paints the markers of its list items.
 */
public class ListItemView extends FloatingFlowView {

    private static final Log log = LogFactory.getLog(ListItemView.class);

    /** Marker painter. */
    private ListMarkerPainter marker;

    /** Counter. */
    private int itemNumber = 1;

    /** Start number. */
    private int startNumber = 1;

    //
    // Constructors
    //

    /** Creates a new list view. */
    public ListItemView(Element elem, LoadTracker loadTracker) {
        super(elem, loadTracker);
    } // <constructor>

    //
    // FloatingFlowView methods
    //

    @Override
    public void paint(Graphics g, Shape shape) {
        // reset counter
        itemNumber = startNumber;

        super.paint(g, shape);
    } // paint(Graphics,Shape)

    /** Paints child view. */
    @Override
    protected void paintChild(Graphics graphics, Rectangle allocation, int i) {
        super.paintChild(graphics, allocation, i);
        // get elements
        final View view = getView(i);
        final Element element = view.getElement();
        Object nameAttribute = element.getAttributes().getAttribute(AttributeSet.NameAttribute);

        if (nameAttribute == HTML.Tag.COMMENT) {
            return;
        }

        if (nameAttribute == HTML.Tag.LI) {
            // For the first marker of a paint, the counter becomes the start number plus the
            // item's position among all children of its parent element: a start of 1 with the item
            // as third child gives 3.
            if (itemNumber == startNumber) {
                Element parent = view.getElement().getParentElement();
                for (int j = 0; j < parent.getElementCount(); ++j) {
                    // Working on same object here not types
                    if (view.getElement() == parent.getElement(j)) {
                        this.itemNumber = startNumber + j;
                    } // if
                } // for
            } // if


            // A VALUE attribute replaces the count, and later items continue from it. An
            // unparsable value keeps the computed number.
            if (element.getAttributes().isDefined(HTML.Attribute.VALUE)) {
                try {
                    itemNumber = Integer.parseInt((String) element.getAttributes().getAttribute(HTML.Attribute.VALUE));
                } catch (NumberFormatException nfe) {
                    log.debug("Failed to parse start LI value.");
                }
            } 
            
            marker.paintMarker(graphics, allocation, this, view, itemNumber);
            itemNumber++;
            return;
        }

        // Nested UL and OL children get no markers from this view.
        if (nameAttribute != HTML.Tag.UL && nameAttribute != HTML.Tag.OL) {
            // draw list items for line/table
            paintChildren(graphics, allocation, view);
        }
    } // paintChild(Graphics,Rectangle,int)

    /** Paints chilren list items. */
    private void paintChildren(Graphics graphics, Rectangle allocation, View lineView) {
        for (int i = 0; i < lineView.getViewCount(); i++) {
            // get element
            final View view = lineView.getView(i);
            Object nameAttribute = view.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (nameAttribute == HTML.Tag.COMMENT) {
                continue;
            }
            // LI views found at any depth share the counter with the direct LI children.
            if (nameAttribute == HTML.Tag.LI) {
                marker.paintMarker(graphics, allocation, this, view, itemNumber);
                itemNumber++;
            } else if (nameAttribute != HTML.Tag.UL && nameAttribute != HTML.Tag.OL) {
                // The child's allocation within the line becomes the area for its own children,
                // converted to bounds when it is not a Rectangle.
                Shape shape = lineView.getChildAllocation(i, (allocation));
                Rectangle childAllocation;
                if (shape instanceof Rectangle) {
                    childAllocation = (Rectangle) shape;
                } else {
                    childAllocation = shape.getBounds();
                }
                paintChildren(graphics, childAllocation, view);
            }
        }
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();

        final AttributeSet attributes = getAttributes();
        final boolean leftToRight = !AlignUtils.isRtlElement(getElement());
        final AttributeSet elementAttributes = getElement().getAttributes();
        // Rebuilt on every attribute refresh so that image, type and direction follow the current
        // attributes.
        marker = new ListMarkerPainter(attributes, getStyleSheet(), leftToRight);

        Object startNumberAttribute = null;
        // START counts only when it is a String. An unparsable value leaves the previous start
        // number, while a missing one resets it to 1.
        if (elementAttributes.isDefined(HTML.Attribute.START)) {
            startNumberAttribute = elementAttributes.getAttribute(HTML.Attribute.START);
        } // if

        if (startNumberAttribute instanceof String) {
            try {
                startNumber = Integer.parseInt((String) startNumberAttribute);
            } catch (NumberFormatException nfe) {
                log.debug("Failed to parse start LI value.");
            } // try-catch
        } else {
            startNumber = 1;
        } // if
    } // setPropertiesFromAttributes()

} // class ListItemView
