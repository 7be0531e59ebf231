/*
 * Places an inner size in the middle of an outer size or rectangle, keeping the inner width and
 * height.
 */
package app.editor;

public final class Centering {
    public static IntRect centerIn(IntSize outside, IntSize inside) {
        // Offsets use integer division: outer 101 and inner 50 give 25, and an inner larger than
        // the outer gives a negative offset.
        return IntRect.of((outside.getWidth() - inside.getWidth()) / 2, (outside.getHeight() - inside.getHeight()) / 2,
                inside.getWidth(), inside.getHeight());
    }

    public static IntRect centerWithin(IntRect outside, IntSize inside) {
        return IntRect.of(outside.getX() + (outside.getWidth() - inside.getWidth()) / 2,
                outside.getY() + (outside.getHeight() - inside.getHeight()) / 2,
                inside.getWidth(), inside.getHeight());
    }
}
