package app.editor;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;

/**
 * Vertical flow container whose children may be CSS floats. Layout, painting and hit testing treat
 * floated and non-floated children separately, and each layout or requirements pass first calls
 * the load tracker's checkpoint.
 */
public class FloatingFlowView extends InsetView implements Annotatable, Alignable, FloatProvider {
    private RowMetrics spanHelper;
    private FloatMode floatType = FloatMode.NONE;
    public BorderPainter boxModel;
    private BackgroundPainter backgroundPainter;
    private AnnotationManager viewAnnotationManager;
    private final LoadTracker invalidationLock;
    private int[] previousSpans;

    public FloatingFlowView(Element element, LoadTracker loadTracker) {
        super(element, View.Y_AXIS);
        this.invalidationLock = loadTracker;
        // The border painter is created before the background painter. setPropertiesFromAttributes
        // can run from the superclass constructor before either field is set, so it checks
        // boxModel for null.
        this.boxModel = new BorderPainter(getElement(), this);
        this.backgroundPainter = createBackgroundPainter();
    }

    public final RowMetrics getSpanHelper() {
        return spanHelper;
    }

    protected final void setSpanHelper(RowMetrics spanHelper) {
        this.spanHelper = spanHelper;
    }

    protected BackgroundPainter createBackgroundPainter() {
        return new BackgroundPainter(this);
    }

    @Override
    public void setViewAnnotationManager(AnnotationManager viewAnnotationManager) {
        this.viewAnnotationManager = viewAnnotationManager;
    }

    @Override
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        if (this.boxModel != null) {
            this.boxModel.loadBorderAttributes();
            Allocation padding = boxModel.getTotalSpacing();
            // Padding becomes the view insets, so padding values are narrowed to short here.
            this.setInsets((short) padding.top, (short) padding.left, (short) padding.bottom, (short) padding.right);
            backgroundPainter.updateFromAttributes();
        }
        this.floatType = ViewUtils.getClearMode(this.getAttributes());
        // viewAnnotationManager has to be set before any attribute refresh. A null manager fails
        // here, in paint, and in the tooltip and cursor lookups.
        this.viewAnnotationManager.refresh(this);
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
        // A non-rectangular allocation is reduced to its bounding box for the painting passes. The
        // annotations still get the original shape.
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
        paintBackground(g, alloc);
        // Non-floated children are painted first and floats second, so floats are drawn over the
        // flow content. The border is painted after both and annotations are painted last.
        paintChildrenFiltered(g, alloc, false);
        paintChildrenFiltered(g, alloc, true);
        paintBoxModel(g, alloc);
        paintAnnotations(g, allocation);
    }

    protected final void paintAnnotations(Graphics g, Shape allocation) {
        viewAnnotationManager.paint(g, allocation);
    }

    /**
     * Iterates over the children views, painting those that pass the
     * paintFloats filter. Non-floated views are painted in one pass
     * and floated views in another, each in the order they are in the
     * element hierarchy.
     *
     * @param g           the graphics context.
     * @param alloc       the rectangular area to paint the children.
     * @param paintFloats if true, paints only floated views.
     *                    If false, paints only non-floated views.
     */
    private void paintChildrenFiltered(Graphics g, Rectangle alloc, boolean paintFloats) {
        // paint children
        int count = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        Rectangle clipBounds = g.getClipBounds();
        Rectangle octant = new Rectangle();
        for (int i = 0; i < count; i++) {
            View child = getView(i);
            // filter is true when the child belongs to the other pass. It is an exclusive-or
            // between "child is floated" and paintFloats.
            boolean filter =
                (ViewUtils.isFloatedView(child) && !paintFloats) ||
                    (!ViewUtils.isFloatedView(child) && paintFloats);
            if (!filter) {
                octant.x = x + getOffset(X_AXIS, i);
                octant.y = y + getOffset(Y_AXIS, i);
                octant.width = getSpan(X_AXIS, i);
                octant.height = getSpan(Y_AXIS, i);

                // Queries view to see if it has a custom way to
                // check for its intersection with clipBounds.
                if (octant.intersects(clipBounds) || (child instanceof FloatedSectionView) &&
                    !((FloatableView) child).isFloated() &&
                    ViewUtils.intersectsAny((FloatedSectionView) child, clipBounds, octant.x, octant.y)) {
                    paintChild(g, octant, i);
                }
            }
        }
    }

    protected void paintBoxModel(Graphics g, Rectangle alloc) {
        if (boxModel != null) {
            boxModel.loadBorderAttributes();
            boxModel.paint(g, alloc);
        }
    }

    protected void paintBackground(Graphics g, Rectangle alloc) {
        backgroundPainter.paint(g, alloc);
    }

    @Override
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        return ViewNavigator.nextVisualPosition(this, pos, b, a, direction, biasRet);
    }

    public final BorderPainter getBoxModel() {
        return boxModel;
    }

    /**
     * Uses the caret's shape for the position unless this view is a
     * floated section; falls back to the default mapping.
     *
     * @inheritDoc
     */
    @Override
    public Shape modelToView(int pos, Shape shape, Position.Bias bias) throws BadLocationException {
        // This assumes the container is a JTextComponent whose caret is an EditorCaret. Any other
        // caret throws ClassCastException.
        EditorCaret c = (EditorCaret) ((JTextComponent) getContainer()).getCaret();
        Shape s = null;
        // Floated sections skip the caret shape and always use the default mapping.
        if (!(this instanceof FloatedSectionView)) {
            s = ViewUtils.caretShape(c, pos, shape, bias, getElement(), getEndOffset());
        }
        if (s == null) {
            return super.modelToView(pos, shape, bias);
        } else {
            return s;
        }
    }

    /**
     * Fetches the child view that represents the given position in the
     * model.  This is implemented to fetch the view that represents part
     * of the flow even if there is a floating view in the way.
     *
     * @param x       the X coordinate >= 0
     * @param y       the Y coordinate >= 0
     * @param alloc   the bounds to base the allocation on
     * @return the view that represents the given position
     */
    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        boolean outsideAxis;
        boolean found;
        // A point before the first child's offset on the layout axis maps to child 0. The
        // allocation is narrowed to that child.
        outsideAxis = (getAxis() == Y_AXIS) ? (y < alloc.y + getOffset(getAxis(), 0)) : (x < alloc.x + getOffset(getAxis(), 0));
        if (outsideAxis) {
            // before the first view
            View v = getView(0);
            childAllocation(0, alloc);
            return v;
        }
        RowMetrics row = ViewUtils.getFloatContext(this);
        // The left edge is measured from x, and the right edge from the distance to the
        // allocation's right side. Float.MIN_VALUE from either call means there is no float edge.
        float leftOffset = row.getLeftExtentAt(x, y);
        float rightOffset = row.getRightExtentAt(alloc.x + alloc.width - x, y);

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View child = getView(i);
            if (child instanceof FloatedSectionView) {
                FloatedSectionView fsv = (FloatedSectionView) child;
                int vx = alloc.x + getOffset(X_AXIS, i);
                int vy = alloc.y + getOffset(Y_AXIS, i);
                if (fsv.isFloated()) {
                    int width = getSpan(X_AXIS, i);
                    int height = getSpan(Y_AXIS, i);
                    // A floated section is hit with inclusive bounds on all four sides, so a point
                    // on the edge counts.
                    if ((vx <= x && x <= vx + width) && (vy <= y && y <= vy + height)) {
                        childAllocation(i, alloc);
                        return child;
                    }
                } else if (ViewUtils.containsPoint(fsv, x, y, vx, vy)) {
                    childAllocation(i, alloc);
                    return child;
                }
            }
            if (!ViewUtils.isFloatedView(child)) {
                // Non-floated children are matched against the left float edge first, then the
                // right one. The right-edge case also needs y to fall within the child's axis
                // range.
                if (leftOffset != Float.MIN_VALUE) {
                    found = getOffset(getAxis(), i) <= leftOffset && leftOffset < getOffset(getAxis(), i) + getSpan(getAxis(), i);
                } else if (rightOffset != Float.MIN_VALUE) {
                    found = (getOffset(getAxis(), i) <= rightOffset && rightOffset < getOffset(getAxis(), i) + getSpan(getAxis(), i)) && getOffset(getAxis(), i) <= y && y <= getOffset(getAxis(), i) + getSpan(getAxis(), i);
                } else {
                    found = false;
                }
                if (found && x > alloc.x + getOffset(X_AXIS, i) && x < alloc.x + getOffset(X_AXIS, i) + getSpan(X_AXIS, i)) {
                    childAllocation(i, alloc);
                    return child;
                }
            }
            if (child instanceof FloatingParagraphView) {
                int vx = getOffset(X_AXIS, i) + alloc.x;
                int vy = getOffset(Y_AXIS, i) + alloc.y;
                if (ViewUtils.containsPointInCells(x, y, (FloatingParagraphView) child, vx, vy)) {
                    childAllocation(i, alloc);
                    return child;
                }
            }
            // A floated child is matched only when x lies beyond it on either side. The float's
            // vertical range is then tested against the edge offsets.
            if (ViewUtils.isFloatedView(child)) {
                float width = getSpan(X_AXIS, i);
                Rectangle childAlloc = new Rectangle();
                childAllocation(i, childAlloc);
                if (ViewUtils.isBeyondFloat(x, childAlloc, width, (FloatableView) child, true) || ViewUtils.isBeyondFloat(x, childAlloc, width, (FloatableView) child, false)) {
                    // check the float's vertical range against the edge offsets
                    if (leftOffset != Float.MIN_VALUE) {
                        found = (getOffset(Y_AXIS, i) <= leftOffset) && (leftOffset < getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i));
                    } else if (rightOffset != Float.MIN_VALUE) {
                        found = (getOffset(Y_AXIS, i) <= rightOffset) && (rightOffset < getOffset(Y_AXIS, i) + getSpan(Y_AXIS, i));
                    } else {
                        found = false;
                    }
                    if (found) {
                        childAllocation(i, alloc);
                        return child;
                    }
                }
            } else {
                int off = getOffset(getAxis(), i);
                int len = getSpan(getAxis(), i);
                int pos = (getAxis() == Y_AXIS) ? y : x;
                int base = (getAxis() == Y_AXIS) ? alloc.y : alloc.x;
                // off is relative but pos is absolute, so both bounds add base.
                if (base + off < pos && pos < base + off + len) {
                    childAllocation(i, alloc);
                    return child;
                }
            }
        }
        // we failed, must be off the end
        View v = getView(n - 1);
        childAllocation(n - 1, alloc);
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changedUpdate(DocumentEvent event, Shape shape, ViewFactory factory) {
        // Attributes are refreshed before the superclass propagates the change, so children lay
        // out against the new insets and float mode. Cached floats are cleared afterwards.
        setPropertiesFromAttributes();
        super.changedUpdate(event, shape, factory);
        ViewUtils.getFloatContext(this).invalidateLayout();
    }

    /**
     * Forwards the DocumentEvent to the given view (child) and then
     * invalidates the row of that view.
     *
     * @param v     the child view to forward the event to.
     * @param event the change information from the associated document
     * @param a     the current allocation of the view
     * @param vf    the factory to use to rebuild if the view has changed
     */
    @Override
    protected void forwardUpdateToView(View v, DocumentEvent event, Shape a, ViewFactory vf) {
        super.forwardUpdateToView(v, event, a, vf);
        // The child's row is invalidated after the child has taken the event, so the row
        // measurements are recomputed from the updated child.
        RowMetrics.invalidateFloatLayout(v);
    }

    /**
     * DocumentEvent on the removeUpdate.
     *
     * @param e  the event captured from the component.
     * @param a  the current Shape that supports the view.
     * @param f  the ViewFactory that manages the views.
     */
    @Override
    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // The float context handles the removal before the superclass drops child views, while the
        // removed views still exist.
        ViewUtils.getFloatContext(this).onDocumentChanged(e);
        super.removeUpdate(e, a, f);
    }

    /**
     * Gets the float mode type for this view.
     *
     * @return A FloatMode.
     * @see FloatMode
     */
    @Override
    public final FloatMode getFloat() {
        return this.floatType;
    }

    /**
     * Adjusts the spans allocated by the non-floating children to that
     * of their container if they are bigger than it.
     *
     * @inheritDoc
     */
    @Override
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int n = getViewCount();
        // Percent widths and heights are resolved against the target span and then treated as
        // fixed: minimum and maximum become the same value.
        CSS.Attribute cssAttr = axis == X_AXIS ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int min = (int) v.getMinimumSpan(axis);
            int max = (int) v.getMaximumSpan(axis);
            CssLengthValue span = CssLengthValue.parse(v.getAttributes().getAttribute(cssAttr));
            if (span != null && span.isPercent()) {
                min = Math.max((int) span.resolve(targetSpan), min);
                max = min;
            }
            if (max < targetSpan) {
                // v fits. Adjust the offset based on the alignment.
                offsets[i] = (int) ((targetSpan - max) * v.getAlignment(axis));
                spans[i] = max;
            } else {
                // v must be constrained.
                offsets[i] = 0;
                spans[i] = Math.max(min, targetSpan);
            }
            // Adjust the offsets if there is a floater.
            if (v instanceof FloatedSectionView) {
                FloatedSectionView bjView = (FloatedSectionView) v;
                if (bjView.isFloated()) {
                    if (ViewUtils.isPastFloat(bjView)) {
                        RowMetrics rowMetrics = ViewUtils.getEnclosingContext(bjView);
                        FloatMode floatType = bjView.getFloat();
                        if (bjView.isOnLeft()) {
                            // Left float.
                            if (floatType != FloatProvider.LEFT && floatType != FloatProvider.BOTH) {
                                offsets[i] += rowMetrics.getLeftExtent(bjView);
                            }
                        } else {
                            // Right float.
                            if (floatType != FloatProvider.RIGHT && floatType != FloatProvider.BOTH) {
                                offsets[i] -= rowMetrics.getRightExtent(bjView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @implNote Overriden to make the function public.
     * @inheritDoc
     */
    @Override
    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    /**
     * {@inheritDoc}
     * @implNote Uses the preferred spans of the children and distributes
     *           the free space left in proportion to how far each
     *           non-floated child can shrink or grow. Offsets are computed
     *           from the float context, and a float that does not fit
     *           beside the previous float is moved past it.
     */
    @Override
    protected void layoutMajorAxis(final int targetSpan, int axis, int[] offsets, int[] spans) {
        int n = getViewCount();
        if (n == 0) return;

        try {
            // add up the preferred spans (minus floaters)
            long totalSpawn = 0;
            for (int i = 0, m = getViewCount(); i < m; i++) {
                View view = getView(i);
                spans[i] = (int) view.getPreferredSpan(axis);
                // Floats past the float line take no space in the flow, so they are left out of
                // the total.
                if (!(ViewUtils.isFloatedView(view) && ViewUtils.isPastFloat(view))) {
                    totalSpawn += spans[i];
                }
            }
            int[] deltas = new int[n];

            // determine the room free for the children
            final long freeSpan = targetSpan - totalSpawn;
            float diff = 0.0f;

            // if there is free room, calculate the adjustment ratio,
            // otherwise the ratio is 0.0f (no adjustments are needed to the spans).
            if (freeSpan != 0) {
                long span = 0;
                for (int i = 0, m = getViewCount(); i < m; i++) {
                    View view = getView(i);
                    if (!(ViewUtils.isFloatedView(view) && ViewUtils.isPastFloat(view))) {
                        // if there is no room left for the children, approximate the
                        // flex from the minimum for each child.
                        if (freeSpan < 0) {
                            // store the width-to-minimum difference
                            int minSpan = (int) view.getMinimumSpan(axis);
                            deltas[i] = spans[i] - minSpan;
                            span += minSpan;

                        } else {
                            // store the maximum-to-width difference
                            int maxSpan = (int) view.getMaximumSpan(axis);
                            deltas[i] = maxSpan - spans[i];
                            span += maxSpan;
                        }
                    }
                }
                // clamp the adjustment ratio to [-1, 1]
                diff = Math.abs(span - totalSpawn);
                diff = (float) freeSpan / diff;
                diff = Math.max(Math.min(diff, 1.0f), -1.0f);
            }

            // assign the offsets and spans.
            // Find the offset for left float:
            int floatLeftOffset = (int) FloatOffsets.computeOffset(this, ViewUtils.getFloatContext(this).getMapping()).first.floatValue();

            // Find the offset for inline elements
            View firstView = getView(0);
            FlowContext flowContext = ViewUtils.getFloatContext(firstView).getMapping();
            Pair offset = FloatOffsets.accumulateOffset(this, flowContext, Alignment.ZERO);
            Pair xDelta = Pair.of(0f, offset.second);
            for (int i = 0, m = getViewCount(); i < m; i++) {
                View v = getView(i);
                offsets[i] = FloatOffsets.getRelativeOffset(
                        v, this, floatLeftOffset, flowContext, offset, xDelta
                );

                // Check if the float fits beside the previous float.
                if (ViewUtils.isFloatedView(v)) {
                    float floatWidth = CssUrlUtil.getWidth(v);
                    if (floatWidth > 0 && i > 0) {
                        View prev = getView(i - 1);
                        // The previous float is only stepped over when this container is also
                        // floated and all three widths are known. If the two floats are wider than
                        // this view, the current float moves down by the previous span.
                        if (ViewUtils.isFloatedView(prev) && ViewUtils.isFloatedView(this)) {
                            float ownWidth = CssUrlUtil.getWidth(this);
                            float prevWidth = CssUrlUtil.getWidth(prev);
                            if (ownWidth > 0 && prevWidth > 0 && ownWidth < prevWidth + floatWidth) {
                                // Both views are floats but there is not enough space for *this* on the right.
                                offsets[i] += spans[i-1];
                            }
                        }
                    }
                } else {
                    // Distribute the free size left to the views using
                    // the span deltas and the diff ratio.
                    if (diff != 0.0f) {
                        float delta = diff * deltas[i];

                        // Set the final span.
                        spans[i] = spans[i] + Math.round(delta);
                    }
                }

                // Accumulate offset.
                xDelta = FloatOffsets.accumulateFloats(v, xDelta, flowContext);
            }

            // If a span changed by more than one since the spans were
            // remembered, ask that child for a new layout.
            if (previousSpans != null) {
                for (int i = 0; i < getViewCount(); i++) {
                    int currentSpawn = getSpan(axis, i);
                    int oldSpawn = previousSpans[i];
                    int margin = Math.abs(currentSpawn - oldSpawn);
                    if (margin > 1) {
                        View v = getView(i);
                        v.preferenceChanged(v, true, true);
                        // making sure change is propagated
                        RowMetrics.invalidateFloatLayout(v);
                        return;
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Drop the children.
            replace(0, n, null);

            // Rethrow wrapped.
            throw new ApplicationError(e);
        }
    }

    /**
     * Checks for percent attribute and returns the default
     * majorAxisRequirements when a non-percent size is set, or the summed
     * requirements of the non-floated children otherwise.
     * @param axis either View.X_AXIS or View.Y_AXIS
     * @param r the SizeRequirements object to update. If null, a new
     * object will be created for this parameter and updated and returned.
     */
    @Override
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // Checkpoint of the load tracker. It can block or interrupt before requirements are
        // computed.
        invalidateLayout();
        if (r == null) {
            r = new SizeRequirements();
        }
        // An explicit non-percent CSS size keeps the default requirements. Otherwise only
        // non-floated children add to the size.
        if (hasNonPercentSize(this, axis)) {
            return super.calculateMajorAxisRequirements(axis, r);
        }
        // sums the space of the non-floated views
        return sumRequirements(axis, r);
    }

    private SizeRequirements sumRequirements(int axis, SizeRequirements r) {
        float min = 0;
        float pref = 0;
        float max = 0;

        for (int i = 0, m = getViewCount(); i < m; i++) {
            View v = getView(i);
            if (!ViewUtils.isFloatedView(v)) {
                min += v.getMinimumSpan(axis);
                pref += v.getPreferredSpan(axis);
                max += v.getMaximumSpan(axis);
            }
        }
        r.alignment = 0.5f;
        r.minimum = (int) min;
        r.preferred = (int) pref;
        r.maximum = (int) max;
        return r;
    }

    private static boolean hasNonPercentSize(View view, int axis) {
        CSS.Attribute cssAttr = axis == X_AXIS ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT;
        Object width = view.getAttributes().getAttribute(cssAttr);
        // Any value not ending in "%" counts as a fixed size, whatever its units.
        if (width != null && !width.toString().trim().endsWith("%"))
            return true;
        else
            return false;
    }

    /**
     * Returns the default majorAxisRequirements when a non-percent size
     * is set. Otherwise remembers the current spans and sets the preferred
     * and minimum size to the extent of the children, including the
     * floating views inside paragraph rows.
     * @param axis either View.X_AXIS or View.Y_AXIS
     * @param r the SizeRequirements object to update. If null, a new
     * object will be created for this parameter and updated and returned.
     */
    protected SizeRequirements calculateRequirementsWithFloats(int axis, SizeRequirements r, RowMetrics h) {
        SizeRequirements sr = super.calculateMajorAxisRequirements(axis, r);
        if (hasNonPercentSize(this, axis)) {
            return sr;
        }
        // shrink span
        int[] spans = new int[getViewCount()];
        for (int i = 0; i < spans.length; i++) {
            spans[i] = getSpan(axis, i);
        }
        previousSpans = spans;
        int end = 0;
        for (int i = 0, m = getViewCount(); i < m; i++) {
            View v = getView(i);
            int start = getOffset(axis, i);
            end = Math.max(end, start + getSpan(axis, i));
            // Floats inside paragraph rows can extend past the paragraph. The extent includes each
            // floating row child measured from the paragraph's start.
            if (v instanceof FloatingParagraphView) {
                FloatingParagraphView flv = (FloatingParagraphView) v;
                int t = 0;
                for (int j = 0, l = flv.getViewCount(); j < l; j++) {
                    View row = flv.getView(j);
                    int valign = 0;
                    for (int k = 0, len = row.getViewCount(); k < len; k++) {
                        View child = row.getView(k);
                        if (ViewUtils.isFloatedView(child)) {
                            valign = (int) Math.max(valign, start + child.getPreferredSpan(axis));
                        }
                    }
                    t = Math.max(t, valign);
                }
                end = Math.max(end, t);
            }
        }
        // Minimum and preferred are both set to the content extent, so this view cannot shrink
        // below it.
        sr.preferred = end;
        sr.minimum = end;
        return sr;
    }

    @Override
    public String getToolTipText(float x, float y, Shape allocation) {
        return viewAnnotationManager.getToolTipText(x, y, ViewUtils.toRectangle(allocation));
    }

    @Override
    public Cursor getCursorFor(MouseEvent mouseEvent, int offset, Point point, Rectangle allocation) {
        return viewAnnotationManager.getCursor(mouseEvent, offset, allocation, point);
    }

    @Override
    public int getSpan(int axis, int index) {
        return super.getSpan(axis, index);
    }

    /**
     * Overridden to make the method public.
     */
    @Override
    public Rectangle getInsideAllocation(Shape s) {
        return super.getInsideAllocation(s);
    }

    /**
     * Sets the size of the view. This should cause layout of the view
     * if the view has any state associated with the child views.
     * @param w  the width >= 0
     * @param h  the height >= 0
     */
    @Override
    public void setSize(float w, float h) {
        try {
            super.setSize(w, h);
        } catch (OutOfMemoryError e) {
            // Drop the children.
            replace(0, getViewCount(), null);

            // Rethrow wrapped.
            throw new ApplicationError(e);
        }
    }

    @Override
    public void replace(int position, int length, View[] views) {
        // Checkpoint before children change, as for the requirements passes.
        invalidateLayout();
        super.replace(position, length, views);
    }

    /**
     * Passes the checkpoint of the invalidation lock before calculating
     * the minor axis requirements.
     */
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
        invalidateLayout();
        return super.calculateMinorAxisRequirements(axis, requirements);
    }

    /**
     * Calls the checkpoint of the invalidation lock.
     */
    private void invalidateLayout() {
        this.invalidationLock.checkpoint();
    }
}
