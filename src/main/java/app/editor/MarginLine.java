/*
 * A vertical line at x 0 marking a span of rows, built from a start rectangle and an end
 * rectangle. Top and height round the float coordinates to whole pixels, and equality compares all
 * four coordinates.
 */
package app.editor;

import java.awt.Rectangle;
import java.awt.geom.Line2D;

public final class MarginLine extends Line2D.Float {

    private MarginLine(float y1, float height) {
        super(0, y1, 0, y1 + height);
    }

    public final int getTop() {
        return Math.round(y1);
    }

    public final int getHeight() {
        return Math.round(y2 - y1);
    }

    public static MarginLine fromRectangles(Rectangle r1, Rectangle r2) {
        // Runs from the first rectangle's top to the second's bottom. With r1.y 10, r2.y 40 and
        // r2.height 15, the top is 10 and the height is 45.
        return new MarginLine(r1.y, r2.y + r2.height - r1.y);
    }

    public boolean equals(Object obj) {
        if (obj instanceof MarginLine) {
            MarginLine m = (MarginLine) obj;
            return m.y1 == y1 && m.y2 == y2 && m.x1 == x1 && m.x2 == x2;
        } else
            return super.equals(obj);
    }

    /**
     * Mixes the bits of every coordinate so that lines equal under equals hash alike.
     */
    public int hashCode() {
        long bits;
        bits = java.lang.Double.doubleToLongBits(x1);
        bits += java.lang.Double.doubleToLongBits(y1) * 37;
        bits += java.lang.Double.doubleToLongBits(x2) * 43;
        bits += java.lang.Double.doubleToLongBits(y2) * 47;
        return (((int) bits) ^ ((int) (bits >> 32)));
    }

    public final String toString() {
        return "MarginLine[y=" + Math.round(y1) + ",height=" + getHeight() + ']';
    }
}
