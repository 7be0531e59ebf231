/*
 * Computes vertical offsets for views in a floating-flow layout, each returned as a float paired
 * with an Alignment that tracks how much space left and right floats still take up. computeOffset
 * climbs the view tree through accumulateOffset. At each level it adds the heights of earlier
 * non-floated siblings (accumulateToView and accumulateFloats) plus the top insets of floatable or
 * viewport block views and of the HTML root. Image views and cell views take their own paths.
 * getRelativeOffset reuses an offset already computed for a flow view and subtracts a y coordinate
 * from it.
 */
package app.editor;

import java.awt.Rectangle;
import java.util.Map;

import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import javax.swing.text.AttributeSet;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

public final class FloatOffsets {
    /**
     * intValue truncates toward zero, so an offset of 12.9f becomes 12.
     */
    private static final Mapper<Float, Integer> floatToIntMapper = new Mapper<Float, Integer>() {
        @Override
        public Integer apply(Float value) {
            return value.intValue();
        }
    };

    /**
     * Shared result for a view with no parent: zero offset and Alignment.ZERO.
     */
    private static final Pair<Float, Alignment> zeroOffset = Pair.of(0f, Alignment.ZERO);

    /**
     * Measures the view wrapped by the floatable view, then truncates the offset to int and keeps
     * the alignment unchanged.
     */
    public static Pair<Integer, Alignment> getOffsetInt(FloatableView view, FlowContext context) {
        return computeOffset(view.getView(), context).map(floatToIntMapper);
    }

    public static Pair<Float, Alignment> computeOffset(View view, FlowContext context) {
        View parent = view.getParent();
        if (parent == null) return zeroOffset;

        // For an image the climb starts at its grandparent, because offsetWithInset then adds the
        // step from the parent to the grandparent, including that grandparent's inset.
        Pair<Float, Alignment> offsetContext = accumulateOffset(view instanceof ImageElementView ? parent.getParent() : parent, context, Alignment.ZERO);

        if (view instanceof ImageElementView) {
            offsetContext = offsetWithInset(parent, offsetContext.first, context, offsetContext.second);
        } else if (view instanceof CellView) {
            // the accumulated offset is used unchanged
        } else {
            // For any other view, the view's own offset among its parent's children is added on
            // top of the climbed offset.
            offsetContext = accumulateToView(view, parent, context, offsetContext.second)
            .map(offsetBy(offsetContext.first));
        }

        // A FloatedSectionView does not add its parent's top inset.
        int insetTop = view instanceof FloatedSectionView ? 0 : getInsetTop(parent);

        return Pair.of(offsetContext.first + insetTop, offsetContext.second);
    }

    /**
     * Walks up until the current view has no parent. Each step adds the offset of the current view
     * within its parent, which is zero when that parent is a RowView, then moves up one level and
     * adds the new view's top inset. The alignment is carried from step to step, so float space
     * used by earlier siblings at a lower level still applies higher up.
     */
    public static Pair<Float, Alignment> accumulateOffset(View parent, FlowContext context, Alignment alignment) {
        float minOffset = 0;

        // Climb the parent chain. We need to keep track of the top of content
        // relative to any float insets along the way.

        while (parent.getParent() != null) {
            View grandparent = parent.getParent();
            Pair<Float, Alignment> lineOffset;

            if (grandparent instanceof RowView) {
                // a row view contributes no offset of its own
                lineOffset = Pair.of(0f, alignment);
            } else {
                lineOffset = accumulateToView(parent, grandparent, context, alignment);
            }

            minOffset += lineOffset.first;

            alignment = lineOffset.second;

            parent = parent.getParent();

            minOffset += getInsetTop(parent);
        }

        return Pair.of(minOffset, alignment);
    }

    /**
     * Counts only BlockViews that are also FloatableView or ViewportBoxView, plus the container
     * insets at the HTML root. Any other view gives 0.
     */
    private static int getInsetTop(View parent) {
        int offset = 0;
        if (parent instanceof BlockView &&
            (parent instanceof FloatableView || parent instanceof ViewportBoxView)) {
            // these are the only types of margins we count
            offset = ((InsetsProvider) parent).getTopInset();
        } else if (ViewUtils.isHtmlRoot(parent)) {
            offset = parent.getContainer().getInsets().top;
        }

        return offset;
    }

    /** computes an offset of view relative to flowView */
    public static int getRelativeOffset(View view, FloatingFlowView flowView, int y, FlowContext flowContext, Pair<Float, Alignment> flowOffsetContext, Pair<Float, Alignment> freshOffsetContext) {
        Pair<Float, Alignment> rootOffset;

        if (view instanceof ImageElementView) {
            rootOffset = offsetWithInset(flowView, flowOffsetContext.first, flowContext, flowOffsetContext.second);
        } else if (view instanceof CellView) {
            rootOffset = flowOffsetContext;
        } else {
            rootOffset = accumulateLine(view, freshOffsetContext).map(offsetBy(flowOffsetContext.first));
        }

        // The float offset is truncated to int before y is subtracted.
        return (int) rootOffset.first.floatValue() - y;
    }

    private static Mapper<Float, Float> offsetBy(final float start) {
        return new Mapper<Float, Float>() {
            @Override
            public Float apply(Float offset) {
                return (start + offset);
            }
        };
    }

    /**
     * The cast requires the parent's parent to be an InsetsProvider, and its top inset is added
     * after the line offset.
     */
    private static Pair<Float, Alignment> offsetWithInset(View parent, float start, FlowContext context, Alignment alignment) {
        View globalAnchor = parent.getParent();

        Pair<Float, Alignment> lineOffset = accumulateToView(parent, globalAnchor, context, alignment);

        int offset = ((InsetsProvider)globalAnchor).getTopInset();

        return Pair.of(start + lineOffset.first + offset, lineOffset.second);
    }

    /** accumulate offset to a view child of parent */
    private static Pair<Float, Alignment> accumulateToView(View view, View parent, FlowContext context, Alignment alignment) {
        Pair<Float, Alignment> lineOffset = Pair.of(0f, alignment);

        // Only siblings before view are accumulated. If view is not a child of parent, every child
        // is summed.
        for (int i = 0, n = parent.getViewCount(); i < n; i++) {
            View child = parent.getView(i);
            if (child == view) break;
            lineOffset = accumulateFloats(child, lineOffset, context);
        }

        // Ends with the line span of the target view itself.
        lineOffset = accumulateLine(view, lineOffset);

        return lineOffset;
    }

    public static Pair<Float, Alignment> accumulateFloats(View view, Pair<Float, Alignment> offsetContext, FlowContext flowContext) {
        float offset = offsetContext.first;
        Alignment alignment = offsetContext.second;

        // A non-floated view moves the offset down by its preferred height plus the span for its
        // float side. That side is then excluded from the alignment and the height is subtracted
        // from it. A floated FloatableView moves nothing and only widens the alignment on its own
        // side by its height.
        if (view != null && !ViewUtils.isFloatedView(view)) {
            float height = view.getPreferredSpan(View.Y_AXIS);

            FloatMode lineMetrics = FloatHelper.getSide(view);
            float y = FloatHelper.getSpan(lineMetrics, alignment);

            offset += height + y;

            alignment = FloatHelper.excludeSide(lineMetrics, alignment).subtract(height);

            // Runs only when the flow context holds left or right floats. Each floated image
            // marker in the paragraph's rows adds its float shift to the alignment on its side.
            if (view instanceof FloatingParagraphView && !(flowContext.left.isEmpty() && flowContext.right.isEmpty())) {
                ParagraphView fpv = (ParagraphView) view;

                float offsetLeft = alignment.left;
                float offsetRight = alignment.right;

                for (int i = 0, n = fpv.getViewCount(); i < n; i++) {
                    View row = fpv.getView(i);
                    for (int j = 0, m = row.getViewCount(); j < m; j++) {
                        View cell = row.getView(j);
                        if (!(cell instanceof ImageElementView)) continue;

                        ImageElementView marker = (ImageElementView) cell;
                        if (marker.isFloated()) {
                            if (marker.isOnLeft()) {
                                offsetLeft += getFloatShift(offset, fpv, flowContext.left);
                            } else {
                                offsetRight += getFloatShift(offset, fpv, flowContext.right);
                            }
                        }
                    }
                }

                alignment = Alignment.of(offsetLeft, offsetRight);
            }
        } else if (view instanceof FloatableView) {
            // a floated view shifts the alignment on its own side
            FloatableView float_ = (FloatableView)view;
            float height = ViewUtils.getPreferredHeight(float_.getView());
            alignment = float_.isOnLeft() ? alignment.addToLeft(height) : alignment.addToRight(height);
        }

        return Pair.of(offset, alignment);
    }

    /** returns a distance from paragraph top to a y point relative to a line */
    private static Pair<Float, Alignment> accumulateLine(View view, Pair<Float, Alignment> offsetContext) {
        float offset = offsetContext.first;
        Alignment alignment = offsetContext.second;

        FloatMode lineMetrics = FloatHelper.getSide(view);
        offset += FloatHelper.getSpan(lineMetrics, alignment);
        alignment = FloatHelper.excludeSide(lineMetrics, alignment);

        return Pair.of(offset, alignment);
    }

    /**
     * Reads CSS padding-top from the nearest ViewportBoxView ancestor, or uses 0 if there is none.
     * It subtracts that padding and a body margin from FloatLayoutUtil's offset. For example, a
     * raw offset of 30 with 4 padding off Mac gives 30 - (4 + 6) = 20.
     */
    private static float getFloatShift(float y, View view, Map<FloatableView, Rectangle> floats) {
        View viewport = view;
        while (viewport != null && !(viewport instanceof ViewportBoxView)) viewport = viewport.getParent();

        float paddingTop = 0;
        if (viewport != null) {
            AttributeSet attr = viewport.getAttributes();
            CssLengthValue paddingTopCss = CssLengthValue.parse(attr.getAttribute(CSS.Attribute.PADDING_TOP));
            if (paddingTopCss != null) paddingTop = paddingTopCss.getValue();
        }

        // The body margin is 0 on Mac and 6 on other platforms.
        int bodyMargin = EditorUtils.isMac(RuntimePlatform.platform) ? 0 : 6;
        return FloatLayoutUtil.getFloatOffset(y, floats, view) - (paddingTop + bodyMargin);
    }
}
