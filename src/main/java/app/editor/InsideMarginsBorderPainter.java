/*
 * A BorderPainter that paints inside the margins, changing only the rectangle returned by
 * getShapeBounds.
 */
package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;

public class InsideMarginsBorderPainter extends BorderPainter {

    public InsideMarginsBorderPainter(final Element elem, final View view) {
        super(elem, view);
    }

    // the margins are excluded from the painted area
    @Override
    final Rectangle getShapeBounds(Shape bounds) {
        final Allocation margin = getMargin();
        final Rectangle rect = ViewUtils.toRectangle(bounds);
        // Example: bounds (10, 10, 100, 50) with margins left 5, right 5, top 2 and bottom 2 give
        // (15, 12, 90, 46).
        return new Rectangle(rect.x + margin.left, rect.y + margin.top,
                rect.width - margin.left - margin.right,
                rect.height - margin.top - margin.bottom);
    }

}
