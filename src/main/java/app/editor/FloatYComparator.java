/*
 * Orders floats top first by the y of their rectangle in the given map. Items are cast from
 * Object, so a sorted list must hold FloatableView keys of that map.
 */
package app.editor;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.Map;

public final class FloatYComparator implements Comparator {
    private Map<FloatableView, Rectangle> bounds;

    public FloatYComparator(Map<FloatableView, Rectangle> mapping) {
        this.bounds = mapping;
    }

    @Override
    public final int compare(Object first, Object second) {
        FloatableView f1 = (FloatableView) first;
        FloatableView f2 = (FloatableView) second;
        Rectangle bound1 = this.bounds.get(f1);
        Rectangle bound2 = this.bounds.get(f2);
        // On equal y, the later child in its parent sorts after.
        if (bound1.y == bound2.y) {
            if (RowMetrics.isStartedAfter(f1.getView(), f2.getView())) {
                return 1;
            }
            return -1;
        }
        return bound1.y - bound2.y;
    }
}
