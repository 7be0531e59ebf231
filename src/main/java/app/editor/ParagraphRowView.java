package app.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A horizontal box row of a paragraph whose children are added from outside rather than built from
 * the element, with optional paragraph or break marks painted at its trailing edge.
 */
public final class ParagraphRowView extends BoxView
{
    private boolean showParagraphMarks;
    private boolean showBreakMarks;
    /**
     * This stays 10 until an X-axis span query replaces it, so a paint before any such query
     * places the mark with this width.
     */
    private int markWidth = 10;

    public ParagraphRowView(final Element element)
    {
        super(element, View.X_AXIS);
    }

    public final void setShowParagraphMarks(boolean showParagraphMarks)
    {
        this.showParagraphMarks = showParagraphMarks;
    }

    @Override
    public final short getTopInset()
    {
        return super.getTopInset();
    }

    public final void setShowBreakMarks(boolean showBreakMarks)
    {
        this.showBreakMarks = showBreakMarks;
    }

    /**
     * Adds to the stored left inset instead of replacing it, so repeated calls accumulate until
     * clearInsets; top, bottom and right are kept.
     */
    public final void addLeftInset(final short leftInset)
    {
        // getLeftInset includes the parent's first-line indent, so the stored inset is read from
        // the superclass instead.
        int left = super.getLeftInset() + leftInset;
        int top = super.getTopInset();
        int bottom = super.getBottomInset();
        final int right = super.getRightInset();
        super.setInsets((short) top, (short) left, (short) bottom, (short) right);
    }

    public final void addRightInset(final short rightInset)
    {
        // Sums are cast back to short, so totals above Short.MAX_VALUE wrap.
        int right = super.getRightInset() + rightInset;
        int top = super.getTopInset();
        int left = super.getLeftInset();
        final int bottom = super.getBottomInset();
        super.setInsets((short) top, (short) left, (short) bottom, (short) right);
    }

    public final void clearInsets()
    {
        super.setInsets((short) 0, (short) 0, (short) 0, (short) 0);
    }

    /**
     * Adds the mark width to the maximum extent.
     */
    @Override
    public final float getMaximumSpan(final int axis)
    {
        return super.getMaximumSpan(axis) + getMarkExtent(axis);
    }

    /**
     * Adds the mark width to the minimum extent.
     */
    @Override
    public final float getMinimumSpan(final int axis)
    {
        return super.getMinimumSpan(axis) + getMarkExtent(axis);
    }

    /**
     * Adds the mark width to the preferred extent.
     */
    @Override
    public final float getPreferredSpan(final int axis)
    {
        return super.getPreferredSpan(axis) + getMarkExtent(axis);
    }

    /**
     * Gets the extent of the marks.
     */
    private float getMarkExtent(final int axis)
    {
        float extent;

        // Only the X axis includes the mark width; as a side effect each span query refreshes
        // markWidth, which drawMark later reads.
        if (axis == X_AXIS)
            extent = markWidth = ViewUtils.paragraphMarkWidth(getContainer());

        else
            extent = 0f;

        return extent;
    }

    /**
     * Offsets, navigation and painting all come from the children, so a row has no usable range
     * until children are added.
     */
    @Override
    protected final void loadChildren(final ViewFactory viewFactory)
    {
        // no children are built from the element
    }

    @Override
    final public void paint(final Graphics graphics, final Shape shape)
    {
        super.paint(graphics, shape);

        // When both flags are set, only the paragraph mark is drawn. The mark is painted after the
        // children, so it lies over them.
        if (showParagraphMarks) drawMark(graphics, shape, '\u00b6');

        else if (showBreakMarks) drawMark(graphics, shape, '\u00ac');

    }

    private void drawMark(final Graphics graphics, final Shape shape, final char c)
    {
        final Rectangle rect = ViewUtils.toRectangle(shape);
        graphics.setColor(Color.lightGray);

        // Direction is read from the element's own attributes, while getAttributes on this view
        // returns the parent's.
        final AttributeSet attr = getElement().getAttributes();
        int x;

        x = AlignUtils.isRtlAttributes(attr)
            ? rect.x
            : rect.x + rect.width;

        // The mark is drawn markWidth to the left of the chosen edge, the right edge for
        // left-to-right text and the left edge for right-to-left.
        x -= markWidth;

        // The baseline is the allocation's top plus the maximum ascent of the font currently set
        // on graphics, not of the row's text.
        graphics.drawString(String.valueOf(c), x, rect.y + graphics.getFontMetrics().getMaxAscent());
    }

    /**
     * Delegates visual navigation to {@link ViewNavigator}.
     */
    @Override
    public final int getNextVisualPositionFrom(final int pos, final Position.Bias bias, final Shape shape,
                                               final int direction, final Position.Bias[] biasRet)
        throws BadLocationException
    {
        return ViewNavigator.nextVisualPosition(this, pos, bias, shape, direction, biasRet);
    }

    @Override
    public final AttributeSet getAttributes()
    {
        // Attributes come from the parent view, not from this row's element, and are null while
        // the row has no parent.
        final View parent = getParent();
        AttributeSet attributes = parent == null
            ? null
            : parent.getAttributes();

        return attributes;
    }

    /**
     * Either get the alignment from the superclass or calculate
     * it based on the justification of the parent.
     */
    @Override
    public final float getAlignment(final int axis)
    {
        // Casts the parent to FloatingParagraphView without a check, so this view must only be
        // placed under one; other justification values fall through to the superclass.
        if (axis == View.X_AXIS)
            switch (((FloatingParagraphView) getParent()).getJustification())
            {
            case StyleConstants.ALIGN_LEFT:
                return 0;

            case StyleConstants.ALIGN_RIGHT:
                return 1;

            case StyleConstants.ALIGN_CENTER:
                return 0.5f;

            // Justified rows align like left-aligned ones.
            case StyleConstants.ALIGN_JUSTIFIED:
                return 0f;

            }

        return super.getAlignment(axis);
    }

    /**
     * Maps a model position to a view position in the paragraph.
     *
     * @throws BadLocationException if <code>pos</code> is outside the legal range
     */
    @Override
    public final Shape modelToView(final int pos, final Shape a, final Position.Bias b)
        throws BadLocationException
    {
        // getViewAtPosition returns null when no child holds pos, and that case is also stretched
        // below.
        final View view = getViewAtPosition(pos, a.getBounds());

        // Non-leaf children keep their own height; only leaf results are stretched to the full
        // allocation height.
        if ((view != null) && !view.getElement()
                                   .isLeaf()) return super.modelToView(pos, a, b);

        // stretch the result to the full height of the allocation

        final Rectangle bounds = a.getBounds();
        final int height = bounds.height;
        final int y = bounds.y;
        final Rectangle r = super.modelToView(pos, a, b).getBounds();
        r.height = height;
        r.y = y;

        return r;
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     *
     * @param fx the X coordinate
     * @param fy the Y coordinate
     * @param a the allocated region to render into
     *
     * @return the location within the model that best represents the
     *   given point of view
     *
     * @see View#viewToModel
     */
    @Override
    public final int viewToModel(final float fx, final float fy, final Shape a,
                                 final Position.Bias[] bias)
    {
        // A row holding only a horizontal rule maps every point to its start with forward bias.
        if ((getViewCount() == 1) && (getView(0) instanceof HorizontalRuleView))
        {
            // bias must have room for at least one element here.
            bias[0] = Position.Bias.Forward;

            return getStartOffset();
        }
        else
        {
            int p = 0;

            try
            {
                p = super.viewToModel(fx, fy, a, bias);
            }
            catch (final ArrayIndexOutOfBoundsException e)
            {
                // If the box mapping throws out of bounds, the child under the point is asked
                // directly instead.
                p = viewToModelAt(fx, fy, a, bias);
            }

            return p;
        }
    }

    private int viewToModelAt(final float fx, final float fy, final Shape a, final Position.Bias[] bias)
    {
        // ask the child under the point, falling back to its start offset

        final Rectangle bounds = a.getBounds();
        final View view = getViewAtPoint((int) fx, (int) fy, bounds);
        int p = 0;

        try
        {
            p = view.viewToModel(fx, fy, a, bias);
        }
        catch (final ArrayIndexOutOfBoundsException e)
        {
            // A child that also throws maps the point to its own start offset.
            p = view.getStartOffset();
        }

        return p;
    }

    /**
     * Returns starting offset within the model for the element.
     * This is calculated by finding the least start offset among all
     * of its children.
     *
     * @return the starting offset >= 0
     */
    @Override
    public final int getStartOffset()
    {
        // With no children this stays Integer.MAX_VALUE, so an empty row reports a start after its
        // end of 0.
        int startOffset = Integer.MAX_VALUE;
        int count       = getViewCount();

        for (int i = 0; i < count; i++)
        {
            final View view = getView(i);
            startOffset = Math.min(startOffset, view.getStartOffset());
        }

        return startOffset;
    }

    /**
     * Returns ending offset within the model for the element.
     * This is calculated by finding the greatest end offset among
     * all of its children.
     *
     * @return the ending offset >= 0
     */
    @Override
    public final int getEndOffset()
    {
        // With no children the end offset is 0, and 0 is also the floor for any child's end.
        int endOffset = 0;
        int count     = getViewCount();

        for (int i = 0; i < count; i++)
        {
            final View view = getView(i);
            endOffset = Math.max(endOffset, view.getEndOffset());
        }

        return endOffset;
    }

    /**
     * Determines the offset of the child view along the axis.
     *
     * @param axis likely either View.X_AXIS or View.Y_AXIS
     *
     * @return the offset >= 0
     */
    @Override
    public final int getOffset(final int axis, final int childIndex)
    {
        return super.getOffset(axis, childIndex);
    }

    /**
     * Return the child view's size along the axis given by the <code>axis</code> parameter.
     *
     * @param axis determines which axis to return the span along
     * @return the span
     */
    @Override
    public final int getSpan(final int axis, final int childIndex)
    {
        return super.getSpan(axis, childIndex);
    }

    /**
     * Perform layout for the minor axis of the box. Floated views are
     * placed at offset 0 with their preferred span; the others are
     * aligned around the alignment point of this view.
     *
     * @param targetSpan the total span given to the view, which
     *   would be used to layout the children.
     * @param axis  describes the axis thats being laid out
     * @param offsets an array of offsets from the start of the box
     *   corresponding to each child to fill in.
     * @param spans an array of span values corresponding to each
     *   child to fill in.
     */
    @Override
    protected final void layoutMinorAxis(final int targetSpan, final int axis, final int[] offsets,
                                         final int[] spans)
    {
        // space before and after the alignment point
        int textAdjust = (int) (targetSpan * getAlignment(axis));
        // For example a target of 200 at alignment 0.25 gives 50 before the alignment point and
        // 150 after it.
        int components = targetSpan - textAdjust;

        int n = getViewCount();

        for (int i = 0; i < n; i++)
        {
            final View v = getView(i);

            // Floated children sit at offset 0 with their preferred span and take no part in
            // alignment.
            if ((v instanceof FloatableView) && ((FloatableView) v).isFloated())
            {
                offsets[i] = 0;
                spans[i]   = (int) v.getPreferredSpan(axis);

                continue;
            }

            float align     = v.getAlignment(axis);
            int   span      = 0;
            float tempAlign = 0f;

            if (v.getResizeWeight(axis) > 0)
            {
                int min = (int) v.getMinimumSpan(axis);
                int max = (int) v.getMaximumSpan(axis);

                // At alignment 0 the whole span lies after the alignment point, so only the room
                // after it limits growth. At 1 only the room before it does.
                if (align == 0f)
                    span = Math.max(Math.min(max, components), min);
                else if (align == 1f)
                    span = Math.max(Math.min(max, textAdjust), min);
                else
                {
                    // A child aligned at align can grow until either side of its own alignment
                    // point reaches the room on that side, so the smaller of the two quotients
                    // limits it.
                    tempAlign = Math.min((float) textAdjust / align,
                                         (float) components / (1f - align));

                    // For example textAdjust 50 and components 150 at align 0.25 give 50 / 0.25 =
                    // 200 and 150 / 0.75 = 200, so the span is 200 unless max or min overrides it.
                    // Because min is applied last, a child can still exceed the room on either
                    // side.
                    span = Math.max(Math.min(max, (int) tempAlign), min);
                }
            }
            else span = (int) v.getPreferredSpan(axis);

            // Places the child's alignment point on the row's alignment point.
            offsets[i] = textAdjust - (int) (span * align);
            // With span 200 at align 0.25 the offset is 50 - 50 = 0. A span whose part before the
            // point exceeds textAdjust gives a negative offset.
            spans[i]   = span;
        }
    }

    /**
     * Calculates the size requirements for this box along the minor axis,
     * ignoring floated views.
     *
     * @param axis may be either X_AXIS or Y_AXIS
     * @param r  the <code>SizeRequirements</code> object inside which
     *           to calculate the requirements. If <code>null</code>,
     *           one is created.
     *
     * @return the <code>SizeRequirements</code> object
     */
    @Override
    protected final SizeRequirements calculateMinorAxisRequirements(final int axis,
                                                                    SizeRequirements r)
    {
        // requiredComps collects, over all children, the largest extent before each child's
        // alignment point, and reqdText the largest extent after it.
        SizeRequirements requiredComps = new SizeRequirements(), reqdText =
            new SizeRequirements();

        if (r == null) r = new SizeRequirements();
        // With no children, or only floated ones, every size stays 0 and the alignment stays 0.
        r.alignment = 0f;

        int n = getViewCount();

        for (int i = 0; i < n; i++)
        {
            final View v = getView(i);

            // Skip floated components.
            if ((v instanceof FloatableView) && ((FloatableView) v).isFloated())
                continue;

            float align = v.getAlignment(axis);
            int   span  = (int) v.getPreferredSpan(axis);
            // For example a preferred span of 40 at alignment 0.25 needs 10 before the point and
            // 30 after it.
            int   reqN  = (int) (align * span);
            int   reqR  = span - reqN;

            requiredComps.preferred = Math.max(reqN, requiredComps.preferred);
            reqdText.preferred      = Math.max(reqR, reqdText.preferred);

            // Resizable children contribute their own minimum and maximum, split at the same
            // alignment as the preferred span.
            if (v.getResizeWeight(axis) > 0)
            {
                span  = (int) v.getMinimumSpan(axis);
                reqN  = (int) (align * span);
                reqR  = span - reqN;
                requiredComps.minimum = Math.max(reqN, requiredComps.minimum);
                reqdText.minimum      = Math.max(reqR, reqdText.minimum);
                span                  = (int) v.getMaximumSpan(axis);
                reqN                  = (int) (align * span);
                reqR                  = span - reqN;
                requiredComps.maximum = Math.max(reqN, requiredComps.maximum);
                reqdText.maximum      = Math.max(reqR, reqdText.maximum);
            }
            else
            {
                // If not resizable, the min/max are set to the preferred
                // size so the view neither stretches nor shrinks.
                requiredComps.minimum = Math.max(reqN, requiredComps.minimum);
                reqdText.minimum      = Math.max(reqR, reqdText.minimum);
                requiredComps.maximum = Math.max(reqN, requiredComps.maximum);
                reqdText.maximum      = Math.max(reqR, reqdText.maximum);
            }
        }

        // The sum is taken in long and clamped, since two halves near Integer.MAX_VALUE would
        // overflow an int.
        r.preferred = (int) Math.min((long) requiredComps.preferred +
                                        (long) reqdText.preferred, (long) Integer.MAX_VALUE);

        // The alignment is the share of the preferred span before the alignment point, for example
        // 30 before and 70 after give 0.3; an empty sum leaves it at 0.
        if (r.preferred > 0) r.alignment = ((float) requiredComps.preferred) /
                                           r.preferred;

        // At alignment 0 the side after the point alone sets min and max, and at 1 the side before
        // it does. Excluding both values here keeps the divisors below above zero.
        if (r.alignment == 0f)
        {
            r.minimum = reqdText.minimum;
            r.maximum = reqdText.maximum;
        }
        else if (r.alignment == 1f)
        {
            r.minimum = requiredComps.minimum;
            r.maximum = requiredComps.maximum;
        }
        else
        {
            // Each side is scaled up so that side fits at this alignment, for example a minimum of
            // 30 before at alignment 0.3 needs a total of 100.
            r.minimum = Math.max((int) ((float) requiredComps.minimum / r.alignment),
                                    (int) ((float) reqdText.minimum /
                                          (1 - r.alignment)));

            r.maximum = Math.min((int) ((float) requiredComps.maximum / r.alignment),
                                    (int) ((float) reqdText.maximum /
                                          (1 - r.alignment)));

            // Rounding in the two divisions can leave the maximum below the minimum, so the
            // maximum is raised to keep min <= max.
            if (r.maximum < r.minimum) r.maximum = r.minimum;
        }

        return r;
    }

    /**
     * Fetches the child view index representing the given position in
     * the model, searching the children from last to first.
     *
     * @param position   the position >= 0
     * @return  index of the view representing the given position, or
     *   -1 if no view represents that position
     */
    @Override
    protected final int getViewIndexAtPosition(final int position)
    {
        // Positions outside the union of the children's ranges return -1 before any child is
        // tested; scanning from the last child means the later child wins where ranges overlap.
        if ((position < getStartOffset()) || (position >= getEndOffset()))
            return -1;

        for (int i = getViewCount() - 1; i >= 0; i--)
        {
            final View v = getView(i);

            if ((position >= v.getStartOffset()) && (position < v.getEndOffset()))
                return i;
        }

        return -1;
    }

    /**
     * Adds the parent's first-line indent when this view is the first child of its parent.
     */
    @Override
    public final short getLeftInset()
    {
        int extra = 0;

        final View parent = this.getParent();

        // Only the first child of the parent gets the first-line indent; the parent must be a
        // FloatingParagraphView.
        if ((parent != null) && (this == parent.getView(0))) extra = ((FloatingParagraphView) this.getParent()).getFirstLineIndent();

        // The sum is cast to short, so an inset plus an indent above Short.MAX_VALUE wraps.
        return (short) (super.getLeftInset() + extra);
    }

    /**
     * Widens the inside allocation by the extra width reported for the row at the
     * allocation's y position.
     *
     * @param shape the allocation to this view.
     *
     * @return the inside allocation
     */
    @Override
    protected final Rectangle getInsideAllocation(final Shape shape)
    {
        Rectangle shapeBounds = super.getInsideAllocation(shape);

        if (shape instanceof Rectangle)
        {
            // Only a Rectangle allocation gets the extra width, looked up by its top y in the
            // enclosing context.
            final float s = ViewUtils.getEnclosingContext(this).getClearanceAt(((Rectangle) shape).y);

            // s is a float and the compound assignment truncates the sum, so a clearance of 12.7
            // on a width of 300 gives 312.
            shapeBounds.width += s;

        }

        return shapeBounds;
    }

    @Override
    public final short getRightInset()
    {
        return super.getRightInset();
    }

    /**
     * Lays out the major axis of the box, moving views floated to the right to the end.
     *
     * @param span the total span given to the view, which would be used to layout the children.
     * @param axis the axis being layed out
     * @param offsets an array of offsets from the start of the box corresponding to each child to fill in.
     * @param spans an array of span values corresponding to each child to fill in.
     */
    @Override
    protected final void layoutMajorAxis(final int span, final int axis, final int[] offsets, final int[] spans)
    {
        super.layoutMajorAxis(span, axis, offsets, spans);
        // xAdjust totals all child spans as the superclass laid them out, floated ones included.
        // For example a span of 500 with spans summing to 420 moves each right float 80 further.
        // Spans summing past the target move right floats left instead.
        int xAdjust = 0;

        for (final int s : spans)
            xAdjust += s;

        // The loop runs down to index 0, so the first child is shifted too when it floats right.
        for (int i = getViewCount() - 1; i >= 0; i--)
        {
            final View v = getView(i);

            if (v instanceof FloatableView)
            {
                final FloatableView floatable = (FloatableView) v;

                // Right floats are pushed by the space left over after all spans, moving them to
                // the trailing end of the row.
                if (floatable.isFloated() && !floatable.isOnLeft()) offsets[i] += (span - xAdjust);
            }
        }
    }

    @Override
    protected final SizeRequirements calculateMajorAxisRequirements(final int axis,
                                                                    final SizeRequirements r)
    {
        SizeRequirements back = super.calculateMajorAxisRequirements(axis, r);

        // If empty then return
        if (getViewCount() == 0) return back;

        // a row holding such a float may stretch without limit
        if (FloatSides.hasLeadingFloat(this))
        {
            // Only the maximum changes; minimum and preferred keep the superclass values.
            back.maximum = Integer.MAX_VALUE;
        }

        return back;
    }

    /**
     * True also for a row with no children.
     */
    public final boolean areAllChildrenSimple()
    {
        for (int i = 0; i < getViewCount(); i++)
            if (!(getView(i) instanceof ImageElementView)) return false;
        return true;
    }
}
