/*
 * Builds the outline shapes for segmented button pieces from a role string: "only", "first",
 * "middle" or "last". segmentShape gives the filled area and segmentBorder the stroked edge, one
 * pixel smaller so the stroke stays inside the component. Both return null for a null or unknown
 * role, and the painter skips that step. roundedPath makes the closed outline, rounding only the
 * sides asked for.
 */
package app.editor;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public final class SegmentShapes {
    /**
     * A lone button is rounded on both sides, end pieces on their outer side only, and a middle
     * piece is a plain rectangle.
     */
    public static Shape segmentShape(int width, int height, String segmentRole) {

        if (segmentRole != null) {
            if (segmentRole.equals("only")) {
                return roundedPath(width, height, true, true);
            } else if (segmentRole.equals("first")) {
                return roundedPath(width, height, true, false);
            } else if (segmentRole.equals("last")) {
                return roundedPath(width, height, false, true);
            } else if (segmentRole.equals("middle")) {
                return new Rectangle(0, 0, width, height);
            }
        }

        return null;
    }

    /**
     * Unlike the fill, "first" and "last" give open paths along one outer edge only, and "middle"
     * gives null, so it has no border of its own.
     */
    public static Shape segmentBorder(int width, int height, String segmentRole) {

        if (segmentRole != null) {
            if (segmentRole.equals("only")) {
                // The one-pixel inset puts the right and bottom edges on the last pixel column and
                // row: width 40 draws at x = 39.
                return roundedPath(width - 1, height - 1, true, true);
            } else if (segmentRole.equals("first")) {
                float x = 0.0f;
                float y = 0.0f;

                float h = height - y - 1;

                GeneralPath path = new GeneralPath();

                // Traces the left edge from the bottom corner up to the top corner with radius-4
                // curves, leaving the top, bottom and right sides undrawn.
                path.moveTo(x + 4, y + h);
                path.quadTo(x, y + h, x, y + h - 4);
                path.lineTo(x, y + 4);
                path.quadTo(x, y, x + 4, y);
                return path;
            } else if (segmentRole.equals("last")) {
                float x = 0.0f;
                float y = 0.0f;

                float w = width - 1;
                float h = height - 1;

                GeneralPath path = new GeneralPath();

                // Mirrors the "first" case on the right edge, running from the top corner down to
                // the bottom corner.
                path.moveTo(x + w - 4, y);
                path.quadTo(x + w, y, x + w, y + 4);
                path.lineTo(x + w, y + h - 4);
                path.quadTo(x + w, y + h, x + w - 4, y + h);
                return path;
            }
        }

        return null;
    }

    /**
     * With width 40, height 20 and both sides rounded, the path runs (0,5), curves to (5,0), goes
     * to (35,0), curves to (40,5), then down to (40,15), curves to (35,20), goes to (5,20), curves
     * to (0,15), and closes. A side that is not rounded gets radius 0, so its corners stay square.
     */
    private static Shape roundedPath(float width, float height, boolean isLeftRounded, boolean isRightRounded) {

        float leftRadius = 0;
        float rightRadius = 0;

        float x = 0.0f;
        float y = 0.0f;

        float w = width - x;
        float h = height - y;

        if (isLeftRounded) {
            leftRadius = 5f;
        }
        if (isRightRounded) {
            rightRadius = 5f;
        }

        GeneralPath path = new GeneralPath();

        path.moveTo(x, y + leftRadius);
        if (isLeftRounded) {
            path.quadTo(x, y, x + leftRadius, y);
        }
        path.lineTo(x + w - rightRadius, y);
        if (isRightRounded) {
            path.quadTo(x + w, y, x + w, y + rightRadius);
        }
        path.lineTo(x + w, y + h - rightRadius);
        if (isRightRounded) {
            path.quadTo(x + w, y + h, (x + w - rightRadius), y + h);
        }
        path.lineTo(x + leftRadius, y + h);
        if (isLeftRounded) {
            path.quadTo(x, y + h, x, y + h - leftRadius);
        }
        path.closePath();
        return path;
    }
}
