package app.editor;

import java.awt.Rectangle;
import java.util.Map;

import javax.swing.text.View;

public final class FloatLayoutUtil {

    private FloatLayoutUtil() {
    }

    /**
     * How far below y the floats held in the view reach: the lowest bottom among the floats whose
     * views lie within the view, less y; 0 when none reaches below y.
     */
    public static float getFloatOffset(float y, Map<FloatableView, Rectangle> floats, View view) {
        float reach = 0;
        for (Map.Entry<FloatableView, Rectangle> entry : floats.entrySet()) {
            View floatView = entry.getKey().getView();
            // A float counts only when its whole range lies inside the view's; one straddling
            // either end is skipped.
            if (view.getStartOffset() <= floatView.getStartOffset() && floatView.getEndOffset() <= view.getEndOffset()) {
                Rectangle bounds = entry.getValue();
                // Starting from 0 keeps floats ending above y out; y 100 and a bottom of 130 give
                // 30.
                reach = Math.max(reach, bounds.y + bounds.height - y);
            }
        }
        return reach;
    }
}
