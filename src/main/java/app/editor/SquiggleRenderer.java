package app.editor;

import java.awt.Graphics;

/**
 * Renders error squiggles in the document.
 */
public final class SquiggleRenderer {

    private static final int POINT_WIDTH = 3;

    /**
     * Draw a squiggly line from x towards x2.
     *
     * @param g  Graphics context to draw on.
     * @param x  The x-coordinate of the left-most point of the squiggle line.
     * @param x2 The x-coordinate of the right end of the squiggle line.
     * @param y  The top of the squiggle; the line oscillates between y and
     * y + POINT_WIDTH - 1.
     */
    public static void drawSquiggle(final Graphics g, int x, final int x2, int y) {
        boolean up = false;
        // y now marks the bottom of the wave.
        y += POINT_WIDTH - 1;
        // Each stroke starts 2 px after the last, spans up to 2 px, is clamped to x2 - 1, and
        // alternates down and up. For example, x=0 and x2=7 give strokes 0-2, 2-4 and 4-6.
        for (int lx = x; lx < x2 - 1; lx += 2) {
            final int nx = up ? Math.min(lx + POINT_WIDTH - 1, x2 - 1)
                               : Math.min(lx + POINT_WIDTH - 1, x2 - 1);
            final int d = nx - lx;
            if (up) {
                g.drawLine(lx, y, nx, y - d);
            }
            else {
                // Down strokes start at the top of the wave.
                g.drawLine(lx, y - POINT_WIDTH + 1, nx, y - POINT_WIDTH + 1 + d);
            }
            up = !up;
        }
    }
}
