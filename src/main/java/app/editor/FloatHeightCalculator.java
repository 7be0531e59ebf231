/*
 * Computes how far floats reach below a vertical position in the flow. The first pass takes the
 * largest remaining height among floats whose rectangle covers x 0 at that position and that are
 * related to the context view. The second pass runs only when the context is itself a
 * FloatProvider and FloatableView. It adds the full heights of other floated views stacked with it
 * on the same side.
 */
package app.editor;

import java.awt.Rectangle;
import java.util.Map;

import javax.swing.text.View;

public final class FloatHeightCalculator {
    static float sumFloatHeights(float streamHeight, Map<FloatableView, Rectangle> nodeFloats, View context) {
        float highestOverlap = 0.0f;
        for (Map.Entry<FloatableView, Rectangle> candidateFloat : nodeFloats.entrySet()) {
            FloatableView floatNode = candidateFloat.getKey();
            Rectangle candidateLayer = nodeFloats.get(floatNode);
            // contains(0, streamHeight) tests x 0, so a float counts only when its rectangle spans
            // x 0 at that height. A null context accepts every such float.
            boolean inContext = candidateLayer != null && candidateLayer.contains(0.0d, streamHeight) && (context == null || FlowContext.isRelatedFloat(context, floatNode.getView()));
            if (inContext) {
                Rectangle value = candidateFloat.getValue();
                // Remaining height below the position: a float at y 40 with height 100, seen at
                // 90, leaves 100 - (90 - 40) = 50.
                highestOverlap = Math.max(highestOverlap, value.height - (streamHeight - value.y));
            }
        }
        if (context instanceof FloatProvider) {
            if (context instanceof FloatableView) {
                for (Map.Entry<FloatableView, Rectangle> floatableView : nodeFloats.entrySet()) {
                    FloatableView other = floatableView.getKey();
                    FloatableView floatable = (FloatableView) context;
                    boolean stacked;
                    if (context != other && other instanceof FloatProvider && floatable.isFloated() && other.isFloated()) {
                        FloatMode contextMode = ((FloatProvider) context).getFloat();
                        FloatMode otherMode = ((FloatProvider) other).getFloat();
                        // an earlier float on the same side stacks on top of this one
                        stacked = other.isOnLeft() && otherMode.isLeft()
                                ? contextMode.isLeft() && isStartedBefore(other, context)
                                : otherMode.isRight() && contextMode.isRight() && isStartedBefore(other, context);
                    } else {
                        stacked = false;
                    }
                    if (stacked) {
                        highestOverlap += (float) floatableView.getValue().height;
                    }
                }
            }
        }
        return highestOverlap;
    }

    private static boolean isStartedBefore(FloatableView current, View next) {
        // Equal start offsets also count as started before.
        return current.getView().getElement().getStartOffset() <= next.getElement().getStartOffset();
    }
}
