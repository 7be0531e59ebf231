/*
 * Maps a view's float side onto the left and right amounts of an Alignment. getSpan reads the
 * amount for that side, with BOTH taking the larger one, and excludeSide clears it. A view that is
 * not a FloatProvider counts as NONE, which reads 0 and clears nothing.
 */
package app.editor;

import javax.swing.text.View;

public final class FloatHelper {
    public static FloatMode getSide(View view) {
        if (view instanceof FloatProvider) {
            return ((FloatProvider) view).getFloat();
        }
        return FloatProvider.NONE;
    }

    public static float getSpan(FloatMode side, Alignment dimensions) {
        switch (side) {
            case BOTH:
                return dimensions.getMax();
            case RIGHT:
                return dimensions.right;
            case LEFT:
                return dimensions.left;
            default:
                return 0.0f;
        }
    }

    public static Alignment excludeSide(FloatMode side, Alignment dimensions) {
        switch (side) {
            case BOTH:
                return Alignment.getZero();
            case RIGHT:
                return dimensions.clearRight();
            case LEFT:
                return dimensions.clearLeft();
            default:
                return dimensions;
        }
    }
}
