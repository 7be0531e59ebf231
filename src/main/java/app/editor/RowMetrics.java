/*
 * Answers layout questions for lines that flow around floats, using one FlowContext of float
 * rectangles per instance. Floats register through addFloat or updateBounds, which size their
 * Rectangle from preferred spans and place it with FloatOffsets. Row views then ask for left or
 * right extents, or the available width, at their vertical offset. computeExtent picks the lowest
 * float on a side crossing the row, and accumulateExtent chains further overlapping floats,
 * summing their widths. lastFloat and the span tracker change during queries, so results depend on
 * call order.
 */
package app.editor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BoxView;
import javax.swing.text.View;

public final class RowMetrics {
    /**
     * Static switch shared by every instance; when false, getAvailableWidth ignores right floats
     * and keeps the CSS or unbounded width.
     */
    private static boolean enabled = true;
    private FlowContext mapping;
    /**
     * Rectangle at y -1 with zero size: any float at y 0 or below has a larger y, and its zero
     * width means no float was found.
     */
    private final Rectangle sentinel;
    private FloatSpanTracker spanTracker;
    /**
     * Float chosen by the latest computeExtent pass or promoted in accumulateExtent;
     * getAvailableWidth reads it after the right pass.
     */
    private FloatableView lastFloat;

    public RowMetrics() {
        this.mapping = new FlowContext();
        this.sentinel = new Rectangle(0, -1, 0, 0);
        this.spanTracker = new FloatSpanTracker();
    }

    public static void invalidateFloatLayout(View view) {
        if (view instanceof FloatingParagraphView) {
            ((FloatingParagraphView) view).invalidateFloats();
        }
    }

    public final FlowContext getMapping() {
        return this.mapping;
    }

    public final void remove(FloatableView floatable) {
        // Removing from both maps avoids looking up the side.
        this.mapping.left.remove(floatable);
        this.mapping.right.remove(floatable);
    }

    public final void updateSizes(ImageElementView imageView) {
        // Only an already registered float is resized; its x and y stay as they are.
        Rectangle bounds = this.mapping.getBounds(imageView);
        if (bounds != null) {
            bounds.width = (int) imageView.getPreferredSpan(View.X_AXIS);
            bounds.height = (int) imageView.getPreferredSpan(View.Y_AXIS);
        }
    }

    public final void updateBounds(FloatableView floatable) {
        // getFloatBounds registers the float if needed and throws for a view whose attributes name
        // no float side.
        Rectangle bounds = this.mapping.getFloatBounds(floatable);
        bounds.height = (int) floatable.getView().getPreferredSpan(View.Y_AXIS);
        if (floatable instanceof FloatedSectionView) {
            // A floated section takes the width its BoxView parent allocated to it instead of its
            // preferred width.
            BoxView parent = (BoxView) ((FloatedSectionView) floatable).getParent();
            bounds.width = parent.getChildAllocation(ViewUtils.indexInParent((FloatedSectionView) floatable), new Rectangle()).getBounds().width;
        } else {
            bounds.width = (int) floatable.getView().getPreferredSpan(View.X_AXIS);
        }
        // The y offset comes from FloatOffsets for this float within the current mapping.
        bounds.y = FloatOffsets.getOffsetInt(floatable, this.mapping).first.intValue();
    }

    /**
     * Registers a floated view at its current place; a view that does not float (any more) is
     * dropped, so it never narrows the lines beside it.
     */
    public final void addFloat(FloatableView floatable) {
        if (floatable.isFloated()) {
            updateBounds(floatable);
        } else {
            remove(floatable);
        }
    }

    public final float getLeftExtent(View view) {
        // With no left floats the extent is 0, and getFloatY is skipped, so the span tracker stays
        // untouched.
        if (this.mapping.left.isEmpty()) {
            return 0.0f;
        }
        return computeLeftExtent(view, getFloatY(view));
    }

    /**
     * The position is computed once because getFloatY consumes the span tracker. lastFloat is
     * cleared so only the right pass decides whether a right float was hit. When one was hit, the
     * width is the visible container width minus the right extent and, for ParagraphRowView, minus
     * the parent's left inset, never below 0. Otherwise it is the parent's CSS width, or
     * Float.MAX_VALUE if there is none. Example: container 600, right 150 and left 100 give 350.
     */
    public final float getAvailableWidth(View view) {
        float streamHeight = getFloatY(view);
        float stumbleExtent = computeLeftExtent(view, streamHeight);
        this.lastFloat = null;
        float skipExtent = computeRightExtent(view, streamHeight);
        float pageWidth = Float.MAX_VALUE;
        View parent = view.getParent();
        float parentWidth = CssUrlUtil.getWidth(parent);
        if (parentWidth > 0.0f) {
            pageWidth = parentWidth;
        }
        if (hasLastFloat() && enabled) {
            Rectangle containerRect = ViewUtils.toRectangle(ViewUtils.getVisibleAllocation(parent));
            if (containerRect != null) {
                pageWidth = Math.max(containerRect.width - skipExtent - (view instanceof ParagraphRowView ? ((InsetsProvider) view.getParent()).getLeftInset() : 0.0f), 0.0f);
            }
        }
        return pageWidth - stumbleExtent;
    }

    /**
     * Repeated calls can differ for ParagraphRowView, because the grandparent's span is consumed
     * from the tracker and added to the offset.
     */
    private float getFloatY(View view) {
        // first of the returned pair is the vertical offset of the view in the flow.
        float streamHeight = FloatOffsets.computeOffset(view, this.mapping).first.floatValue();
        if (view instanceof ParagraphRowView) {
            return streamHeight + this.spanTracker.consumeSpan(view.getParent().getParent());
        }
        return streamHeight;
    }

    private float computeLeftExtent(View view, float streamHeight) {
        return computeExtent(streamHeight, this.mapping.left, view);
    }

    public final float getRightExtent(View view) {
        // Unlike getAvailableWidth, this uses the offset without the span-tracker adjustment for
        // rows.
        Float streamHeight = FloatOffsets.computeOffset(view, this.mapping).first;
        return computeRightExtent(view, streamHeight.floatValue());
    }

    private float computeRightExtent(View view, float streamHeight) {
        return computeExtent(streamHeight, this.mapping.right, view);
    }

    private float computeExtent(float streamHeight, Map<FloatableView, Rectangle> nodeFloats, View view) {
        List<Rectangle> floatLayers = new ArrayList<>();
        List<FloatableView> floatNodes = new ArrayList<>();
        Rectangle winningLayer = this.sentinel;
        FloatableView winningNode = null;
        // One-pixel-high, full-width strip at the row's offset; a float counts when its rectangle
        // crosses it.
        Rectangle slice = new Rectangle(0, (int) streamHeight, Integer.MAX_VALUE, 1);
        for (Map.Entry<FloatableView, Rectangle> candidateFloat : nodeFloats.entrySet()) {
            FloatableView floatNode = candidateFloat.getKey();
            View floatPanel = floatNode.getView();
            // Floats that enclose the view, are unrelated to it or are found among its children
            // are skipped.
            if (!isAncestor(view, floatPanel) && FlowContext.isRelatedFloat(view, floatPanel) && !isInSameContainer(view, floatPanel)) {
                Rectangle candidateLayer = candidateFloat.getValue();
                if (slice.intersects(candidateLayer)) {
                    // Among crossing floats the one with the greatest y wins; on equal y the later
                    // child in its parent wins.
                    if (candidateLayer.y == winningLayer.y) {
                        boolean later = false;
                        if (winningNode != null) {
                            later = RowMetrics.isStartedAfter(floatPanel, winningNode.getView());
                        }
                        if (later) {
                            winningLayer = candidateLayer;
                            winningNode = floatNode;
                        }
                    } else if (candidateLayer.y > winningLayer.y) {
                        boolean later = true;
                        // Between two floated sections, a lower float wins only when the querying
                        // section comes after it in its parent.
                        if ((view instanceof FloatedSectionView) && (floatPanel instanceof FloatedSectionView)) {
                            later = RowMetrics.isStartedAfter(view, floatPanel);
                        }
                        if (later) {
                            winningLayer = candidateLayer;
                            winningNode = floatNode;
                        }
                    }
                }
            }
        }
        floatLayers.add(winningLayer);
        floatNodes.add(winningNode);
        // With no winner the sentinel gives 0 and nothing is chained. A winner 120 wide with one
        // chained float 80 wide yields 200.
        float extentSum = (float) winningLayer.width;
        // Set even when null, so a pass with no winner clears it.
        this.lastFloat = winningNode;
        if (extentSum > 0.0f) {
            return extentSum + accumulateExtent(floatLayers, floatNodes, nodeFloats, view);
        }
        return extentSum;
    }

    private static boolean isAncestor(View child, View maybeAncestor) {
        for (View parent = child.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == maybeAncestor) {
                return true;
            }
        }
        return false;
    }

    // floatLayers and floatNodes grow while they are walked, so floats stacked beside each other are chained
    private float accumulateExtent(List<Rectangle> floatLayers, List<FloatableView> floatNodes, Map<FloatableView, Rectangle> nodeFloats, View view) {
        // Each round looks at every registered float that crosses the current layer and whose
        // rectangle is not yet listed. It picks the one with the largest y at or above the current
        // float and appends it. The loop ends once a round adds nothing.
        Set<FloatableView> candidates = nodeFloats.keySet();
        Rectangle previousLayer = this.sentinel;
        if (!floatLayers.isEmpty()) {
            previousLayer = floatLayers.get(0);
        }
        float accumulatedHeight = 0.0f;
        int i = 0;
        while (i < floatLayers.size()) {
            float extent;
            Rectangle layer = floatLayers.get(i);
            FloatableView currentNode = floatNodes.get(i);
            Rectangle nextDormantLayer = this.sentinel;
            FloatableView nextDormantNode = null;
            for (FloatableView candidateNode : candidates) {
                View selectedView = candidateNode.getView();
                Rectangle candidateLayer = nodeFloats.get(candidateNode);
                // When the current float is a FloatedSectionView that is no longer floated, no
                // candidate is taken for it.
                boolean unfloatedSection = !(currentNode instanceof FloatedSectionView ? currentNode.isFloated() : true);
                if (!(unfloatedSection || isInSameContainer(selectedView, view) || Lists.anyMatch(EnumSupport.sameAs(candidateLayer), floatLayers))) {
                    boolean sameFloatParent = true;
                    // A null view, as passed by getExtentAt and getClearanceAt, skips the
                    // same-parent check, and isInSameContainer returns false for it.
                    if (view != null) {
                        sameFloatParent = FlowContext.haveSameFloatParent(view, selectedView);
                    }
                    if (!layer.intersects(candidateLayer)) {
                        continue;
                    }
                    Rectangle currentLayer = nodeFloats.get(currentNode);
                    boolean isVisible;
                    if (candidateLayer.y == nextDormantLayer.y) {
                        isVisible = RowMetrics.isStartedAfter(candidateNode.getView(), nextDormantNode.getView()) && RowMetrics.isStartedAfter(currentNode.getView(), candidateNode.getView());
                    } else {
                        isVisible = candidateLayer.y > nextDormantLayer.y && (candidateLayer.y == currentLayer.y ? RowMetrics.isStartedAfter(currentNode.getView(), candidateNode.getView()) : candidateLayer.y <= currentLayer.y);
                    }
                    if (isVisible && sameFloatParent) {
                        // previousLayer starts at the first listed layer. A visible candidate
                        // above it, or level with it and earlier in its parent than lastFloat,
                        // replaces lastFloat.
                        if (hasLastFloat() && (candidateLayer.y < previousLayer.y || (candidateLayer.y == previousLayer.y && RowMetrics.isStartedAfter(this.lastFloat.getView(), candidateNode.getView())))) {
                            this.lastFloat = candidateNode;
                            previousLayer = candidateLayer;
                        }
                        if (candidateLayer.y >= nextDormantLayer.y) {
                            nextDormantLayer = candidateLayer;
                            nextDormantNode = candidateNode;
                        }
                    }
                }
            }
            // With no pick the sentinel's 0 width adds nothing, and no further round follows.
            if (nextDormantLayer.width > 0) {
                floatLayers.add(nextDormantLayer);
                floatNodes.add(nextDormantNode);
                extent = (float) nextDormantLayer.width;
            } else {
                extent = 0.0f;
            }
            i++;
            accumulatedHeight += extent;
        }
        return accumulatedHeight;
    }

    private boolean hasLastFloat() {
        return this.lastFloat != null;
    }

    public static boolean isStartedAfter(View current, View other) {
        // Indexes come from each view's own parent, so views under different parents are compared
        // by index alone.
        return ViewUtils.indexInParent(current) > ViewUtils.indexInParent(other);
    }

    private static boolean isInSameContainer(View parent, View other) {
        // True when ViewUtils.indexOfChild finds other under parent; a null other gives false.
        return other != null && ViewUtils.indexOfChild(parent, other) != -1;
    }

    /**
     * Views that are not FloatableView report 0.
     */
    public final int getLeftHeight(View view) {
        if (view instanceof FloatableView) {
            return getLeftHeightOf((FloatableView) view);
        }
        return 0;
    }

    public final int getRightHeight(View view) {
        if (view instanceof FloatableView) {
            return getRightHeightOf((FloatableView) view);
        }
        return 0;
    }

    public final int getLeftHeightOf(FloatableView floatable) {
        return this.mapping.getLeftHeight(floatable);
    }

    public final int getRightHeightOf(FloatableView floatable) {
        return this.mapping.getRightHeight(floatable);
    }

    public final float getLeftExtentAt(int streamHeight, int lineHeight) {
        return getExtentAt(streamHeight, lineHeight, this.mapping.left);
    }

    public final float getRightExtentAt(int streamHeight, int lineHeight) {
        return getExtentAt(streamHeight, lineHeight, this.mapping.right);
    }

    /**
     * Collects floats whose rectangle contains the point (0, lineHeight) and lets accumulateExtent
     * extend that list. streamHeight is then matched against float widths: directly when one float
     * is listed, otherwise through findExtentAt. Float.MIN_VALUE, the smallest positive float,
     * means no match.
     */
    private float getExtentAt(int streamHeight, int lineHeight, Map<FloatableView, Rectangle> nodeFloats) {
        List<FloatableView> intersectingNodes = new ArrayList<>();
        List<Rectangle> intersectingLayers = new ArrayList<>();
        for (Map.Entry<FloatableView, Rectangle> candidateFloat : nodeFloats.entrySet()) {
            Rectangle candidateLayer = candidateFloat.getValue();
            if (candidateLayer.contains(0, lineHeight)) {
                intersectingNodes.add(candidateFloat.getKey());
                intersectingLayers.add(candidateLayer);
            }
        }
        // The call appends chained floats to both lists in place, so the size checks below see
        // them.
        accumulateExtent(intersectingLayers, intersectingNodes, nodeFloats, null);
        if (intersectingNodes.isEmpty()) {
            return Float.MIN_VALUE;
        }
        if (intersectingNodes.size() == 1) {
            Rectangle candidateLayer = nodeFloats.get(intersectingNodes.get(0));
            if (streamHeight <= candidateLayer.width) {
                return (float) candidateLayer.y;
            }
            return Float.MIN_VALUE;
        }
        return findExtentAt(streamHeight, nodeFloats, intersectingNodes);
    }

    private static float findExtentAt(int streamHeight, Map<FloatableView, Rectangle> nodeFloats, List<FloatableView> floatableViews) {
        // Sorted top first, then streamHeight is matched against consecutive width ranges. With
        // widths 100 and 50, 30 falls in the first and returns its y, 120 falls in the second, and
        // 200 falls in none.
        Collections.sort(floatableViews, new FloatYComparator(nodeFloats));
        int accumulatedWidth = 0;
        for (FloatableView floatable : floatableViews) {
            Rectangle floatPosition = nodeFloats.get(floatable);
            if (accumulatedWidth > streamHeight || streamHeight > accumulatedWidth + floatPosition.width) {
                accumulatedWidth += floatPosition.width;
            } else {
                return (float) floatPosition.y;
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * Sums widths of left floats covering y streamHeight: the lowest such float, ties going to the
     * later sibling, plus the floats accumulateExtent chains onto it. The result is 0 when none
     * covers that y.
     */
    public final float getClearanceAt(int streamHeight) {
        Map<FloatableView, Rectangle> nodeFloats = this.mapping.left;
        float totalExtent = 0.0f;
        Rectangle winningLayer = null;
        FloatableView winningNode = null;
        for (FloatableView candidateFloat : nodeFloats.keySet()) {
            Rectangle candidateLayer = nodeFloats.get(candidateFloat);
            if (candidateLayer.contains(0, streamHeight)) {
                if (winningLayer == null || candidateLayer.y > winningLayer.y || (candidateLayer.y == winningLayer.y && RowMetrics.isStartedAfter(candidateFloat.getView(), winningNode.getView()))) {
                    winningLayer = candidateLayer;
                    winningNode = candidateFloat;
                }
            }
        }
        if (winningLayer != null) {
            List<Rectangle> floatLayers = new ArrayList<>();
            floatLayers.add(winningLayer);
            List<FloatableView> floatNodes = new ArrayList<>();
            floatNodes.add(winningNode);
            totalExtent = ((float) winningLayer.width) + accumulateExtent(floatLayers, floatNodes, nodeFloats, null);
        }
        if (totalExtent < 0.0f) {
            return 0.0f;
        }
        return totalExtent;
    }

    public final void invalidateLayout() {
        // Only floats whose view lost its parent are dropped; other bounds are kept.
        this.mapping.prune();
    }

    public final void onDocumentChanged(DocumentEvent changeEvent) {
        int startOffset = changeEvent.getOffset();
        // The range is [offset, offset + length]: an event at 40 of length 12 invalidates floats
        // whose views lie within 40 to 52.
        this.mapping.invalidateRange(startOffset, startOffset + changeEvent.getLength());
    }

    public final void setFloatY(FloatableView floatable, int y) {
        // Changes only the y of a registered float; unknown floats are ignored.
        Rectangle bounds = this.mapping.getBounds(floatable);
        if (bounds != null) {
            bounds.y = y;
        }
    }
}
