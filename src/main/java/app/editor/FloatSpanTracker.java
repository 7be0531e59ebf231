/*
 * Hands out each side's remaining span only once: consumeSpan returns the amount for the view's
 * side, then clears that side for later calls.
 */
package app.editor;

import javax.swing.text.View;

public final class FloatSpanTracker {
    private Alignment remaining;

    public FloatSpanTracker() {
        this.remaining = Alignment.ZERO;
    }

    final float consumeSpan(View view) {
        FloatMode side = FloatHelper.getSide(view);
        float span = FloatHelper.getSpan(side, this.remaining);
        this.remaining = FloatHelper.excludeSide(side, this.remaining);
        return span;
    }
}
