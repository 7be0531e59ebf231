/*
 * Lays out an HTML paragraph for the editor so that its rows wrap around floated images, and
 * applies CSS insets, text indent, width and alignment. setPropertiesFromAttributes reads
 * alignment, indent, width and clear mode, then calls updateInsets, which asks rowManager for the
 * total spacing and caches it in cachedAllocation for the inset getters and isAfter. Painting
 * draws, in order, the background, the rows, the floats of this paragraph, the floats of earlier
 * sibling paragraphs and the borders. Row metrics are built on first use and then read by the
 * span, width and hit-testing methods. Caret moves up or down choose the target row and scan its
 * runs for the offset nearest the caret's x position.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorViewFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;

import javax.swing.SizeRequirements;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

/**
 * Implements InsetsProvider and FloatProvider so that surrounding layout code can read this
 * paragraph's spacing and its clear mode.
 */
public class FloatingParagraphView extends ParagraphView implements InsetsProvider, FloatProvider
{
    private static final Log log = LogFactory.getLog(FloatingParagraphView.class);

    /**
     * Passed to flatMap in invalidateFloats, so that a found float only has its allocation reset
     * when this function maps it to an ImageElementView.
     */
    private static final Mapper<FloatableView, Maybe<ImageElementView>> floatIndex = TypeCasts.castFunction(ImageElementView.class);

    private final Element element;
    /**
     * Loads the border attributes and supplies the total spacing that getAllocation and
     * updateInsets read; it also paints the borders last in paint.
     */
    private final BorderPainter rowManager;
    /**
     * Refreshed in updateInsets and painted first in paint, beneath everything else.
     */
    private final BackgroundPainter floatPainter;
    /**
     * Holds the value last passed to setJustification, so getJustification can report it.
     */
    private int justification = StyleConstants.ALIGN_LEFT;
    private CssLengthValue cssWidth;
    private FloatMode floatMode = FloatMode.NONE;
    /**
     * X-axis alignment returned by getAlignment, recomputed on each setPropertiesFromAttributes.
     */
    private float baseAlignment = 0.0f;
    /**
     * Stays null until updateInsets has run with rowManager set; until then getAllocation asks
     * rowManager directly each time.
     */
    private Allocation cachedAllocation;
    /**
     * Reused by getLongestWordWidth for as long as the requested font is equal to its font, and
     * replaced when the font changes.
     */
    private FontMetrics cachedFontMetrics;

    /**
     * Picks the flow strategy once from the document and the element; setPropertiesFromAttributes
     * may later switch it to the bidi strategy.
     */
    public FloatingParagraphView(Element element) {
        super(element);
        this.element = element;
        // A document property "i18n" equal to Boolean.TRUE makes every paragraph in that document
        // use bidi layout, even left-to-right ones.
        Object i18nProperty = element.getDocument().getProperty("i18n");
        if (Boolean.TRUE.equals(i18nProperty) || AlignUtils.isBidiElement(element)) {
            strategy = new BidiFlowStrategy();
        } else {
            strategy = new BlockFlowStrategy();
        }
        // Both helpers are created after super(element), so updateInsets does nothing until
        // rowManager is set here.
        rowManager = new BorderPainter(element, this);
        floatPainter = new BackgroundPainter(this);
    }

    @Override
    public int getOffset(int axis, int index) {
        return super.getOffset(axis, index);
    }

    /**
     * Only the X axis uses the CSS-derived factor; the Y axis keeps the inherited alignment.
     */
    @Override
    public float getAlignment(int axis) {
        if (axis == View.X_AXIS) {
            return baseAlignment;
        } else {
            return super.getAlignment(axis);
        }
    }

    /**
     * Parsed CSS text-indent, null when unset; paint reads it to repaint a first row pushed left
     * by a negative indent.
     */
    private CssLengthValue textIndent;

    @Override
    public void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Parsed before the alignment and inset work below, so the text indent follows each reload
        // of attributes.
        textIndent = CssLengthValue.parse(getAttributes().getAttribute(CSS.Attribute.TEXT_INDENT));
        // A paragraph made right to left after it was built takes the bidi layout now.
        if (!(strategy instanceof BidiFlowStrategy) && AlignUtils.isRtlElement(getElement())) {
            strategy = new BidiFlowStrategy();
        }

        // Must run on every reload, because the element's attributes may have changed since the
        // last call.
        baseAlignment = ViewUtils.getAlignmentFactor(this);

        // Applies only when neither the HTML align attribute nor CSS text-align is present. A span
        // alignment (anything but -1) wins; otherwise right-to-left paragraphs are right-aligned,
        // and any other paragraph keeps the inherited justification.
        if (getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) == null && getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN) == null) {
            int alignment = ViewUtils.getSpanAttribute(getElement());
            if (alignment != -1) {
                setJustification(alignment);
            } else if (AlignUtils.isRtlElement(getElement())) {
                // a right-to-left paragraph without an alignment of its own starts at the right edge
                setJustification(StyleConstants.ALIGN_RIGHT);
            }
        }

        // A fixed (non-percent) width later pins the minimum, preferred and maximum widths in
        // calculateMinorAxisRequirements.
        cssWidth = CssLengthValue.parse(getAttributes().getAttribute(CSS.Attribute.WIDTH));

        // Runs after the attributes above are read, so the insets and the cached spacing match the
        // current attributes.
        updateInsets();

        // paragraphs in table cells without their own alignment take the row's align attribute
        if (ElementUtils.isCellElement(getElement().getParentElement()) && (Integer) getAttributes().getAttribute(StyleConstants.Alignment) == null) {
            Element tr = ElementUtils.findAncestorByTag(HTML.Tag.TR, getElement());
            if (tr != null) {
                AttributeSet trAtts = tr.getAttributes();
                if (trAtts.isDefined(HTML.Attribute.ALIGN)) {
                    String align = trAtts.getAttribute(HTML.Attribute.ALIGN).toString();

                    if ("left".equals(align)) {
                        setJustification(StyleConstants.ALIGN_LEFT);
                    } else if ("right".equals(align)) {
                        setJustification(StyleConstants.ALIGN_RIGHT);
                    } else if ("center".equals(align)) {
                        setJustification(StyleConstants.ALIGN_CENTER);
                    } else if ("justify".equals(align)) {
                        setJustification(StyleConstants.ALIGN_JUSTIFIED);
                    }
                }
            }
        }

        // Returned by getFloat; taken from the clear mode of the attributes.
        floatMode = ViewUtils.getClearMode(getAttributes());
    }

    /**
     * Falls back to a fresh total spacing from rowManager when updateInsets has not yet cached
     * one.
     */
    private Allocation getAllocation() {
        return cachedAllocation == null ? rowManager.getTotalSpacing() : cachedAllocation;
    }

    /**
     * Does nothing while rowManager is null. An implied paragraph directly in the body gets the
     * box painter's insets plus the stylesheet's "p" margins. An implied paragraph with any other
     * parent gets no setInsets call here. Any other paragraph has its insets re-set from the
     * getters, so its top inset becomes the spacing top from getAllocation.
     */
    private void updateInsets() {
        if (rowManager != null) {
            rowManager.loadBorderAttributes();

            HTMLDocument doc = (HTMLDocument) element.getDocument();

            if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED) {

                if (ElementUtils.getTag(element.getParentElement()) == HTML.Tag.BODY) {
                    // an implied paragraph directly in the body adds the margins of the
                    // stylesheet's "p" rule to its insets, unless white-space is 'pre'
                    String ws = (String) element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    float top = 0;
                    float left = 0;
                    float bottom = 0;
                    float right = 0;

                    if (ws == null || !"pre".equals(ws)) {
                        Style rule = doc.getStyleSheet().getRule("p");
                        if (rule != null) {
                            // The margin shorthand's single value first sets all four sides, then
                            // each side property overrides its own side. For example, margin 10
                            // and margin-top 4 give top 4 and left, right and bottom 10.
                            CssLengthValue margin = CssLengthValue.parse(rule.getAttribute(CSS.Attribute.MARGIN));

                            if (margin != null) {
                                top = margin.getValue();
                                left = margin.getValue();
                                right = margin.getValue();
                                bottom = margin.getValue();
                            }

                            CssLengthValue topMargin = CssLengthValue.parse(rule.getAttribute(CSS.Attribute.MARGIN_TOP));
                            if (topMargin != null) {
                                top = topMargin.getValue();
                            }

                            CssLengthValue leftMargin = CssLengthValue.parse(rule.getAttribute(CSS.Attribute.MARGIN_LEFT));
                            if (leftMargin != null) {
                                left = leftMargin.getValue();
                            }

                            CssLengthValue bottomMargin = CssLengthValue.parse(rule.getAttribute(CSS.Attribute.MARGIN_BOTTOM));
                            if (bottomMargin != null) {
                                bottom = bottomMargin.getValue();
                            }

                            CssLengthValue rightMargin = CssLengthValue.parse(rule.getAttribute(CSS.Attribute.MARGIN_RIGHT));
                            if (rightMargin != null) {
                                right = rightMargin.getValue();
                            }
                        }
                    }

                    // Each inset adds the box painter's inset to the margin and is narrowed to
                    // short, so the sum must fit in a short.
                    StyleSheet.BoxPainter painter = doc.getStyleSheet().getBoxPainter(getAttributes());

                    setInsets((short) (painter.getInset(View.TOP, this) + top),
                              (short) (painter.getInset(View.LEFT, this) + left),
                              (short) (painter.getInset(View.BOTTOM, this) + bottom),
                              (short) (painter.getInset(View.RIGHT, this) + right));
                }
            } else {
                // default insets
                setInsets(
                    getTopInset(),
                    getLeftInset(),
                    getBottomInset(),
                    getRightInset());

            }
            // The new total spacing is cached last, after the background has been refreshed, for
            // the inset getters and isAfter to read.
            floatPainter.updateFromAttributes();
            cachedAllocation = rowManager.getTotalSpacing();
        }
    }


    /**
     * @return the clear mode for this element
     */
    @Override
    public final FloatMode getFloat() {
        return floatMode;
    }

    /**
     * @param g the Graphics context
     * @param allocation the object allocation
     */
    @Override
    public void paint(Graphics g, Shape allocation) {
        // The order sets the layering: background, then marker flags before the rows paint, then
        // rows, then floats over the text, then floats of earlier siblings, then borders on top.
        floatPainter.paint(g, allocation);
        updateParagraphMarkers();
        super.paint(g, allocation);
        paintFloatsIn(this, g, allocation);
        // A null allocation means sibling floats are painted only where they already hold a
        // current allocation of their own.
        paintSiblingFloats(g, null);
        rowManager.paint(g, allocation);

        // with a negative text indent the first row may lie left of the clip;
        // paint it again at its own allocation after all other painting
        Rectangle clipBounds = g.getClipBounds();
        // The condition is true when the clip's right edge lies left of the left inset minus the
        // indent. For example, left inset 10 and indent -20 give a limit of 30; a clip with x 0
        // and width 25 ends at 25, below 30, so row 0 is painted again.
        if (textIndent != null && textIndent.getValue() < 0 && clipBounds.x + clipBounds.width < getLeftInset() - textIndent.getValue()) {
            Rectangle r = allocation.getBounds();

            // childBounds is reused scratch space: it takes the whole allocation's size, moved by
            // the insets and by row 0's offsets.
            childBounds.width = r.width;
            childBounds.height = r.height;

            childBounds.x = r.x + getLeftInset();
            childBounds.x += getOffset(View.X_AXIS, 0);

            childBounds.y = r.y + getTopInset();
            childBounds.y += getOffset(View.Y_AXIS, 0);

            paintChild(g, childBounds, 0);
        }
    }

    private final Rectangle childBounds = new Rectangle();

    /**
     * Paints the floats that exists in sibling paragraphs
     * @param g
     * @param allocation the allocation of the parent box
     */
    public final void paintSiblingFloats(Graphics g, Shape allocation) {
        if (needsFloatLayout()) {
            View parent = getParent();
            if (parent != null) {
                boolean found = false;

                for (int i = parent.getViewCount() - 1; i >= 0; i--) {
                    if (found) {
                        if (parent.getView(i) instanceof FloatingParagraphView) {
                            paintFloatsIn((FloatingParagraphView) parent.getView(i), g, allocation);
                        }
                    } else {
                        if (parent.getView(i) == this) {
                            found = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the first row has a positive left span, or a first row exists whose available
     * width is finite; Float.MAX_VALUE means no float narrows it. The && is evaluated before the
     * ||.
     */
    private boolean needsFloatLayout() {
        return getFirstRowSpan() > 0 || getView(0) != null && getMetrics().getAvailableWidth(getView(0)) < Float.MAX_VALUE;
    }

    /**
     * For each row, a first pass checks whether any child is floated and a second pass paints each
     * floated child. Floated children are cast to ImageElementView. Each uses its current
     * allocation, or, when that is null and an allocation is given, the allocation derived through
     * the row; without either it is skipped.
     */
    static void paintFloatsIn(FloatingParagraphView fv, Graphics g, Shape allocation) {
        for (int row = 0; row < fv.getViewCount(); ++row) {
            boolean needsPaint = false;
            View parRow = fv.getView(row);

            for (int fc = 0; fc < parRow.getViewCount(); fc++) {
                View floated = parRow.getView(fc);
                if (ViewUtils.isFloatedView(floated)) {
                    needsPaint = true;
                    break;
                }
            }

            if (needsPaint) {
                View rowView = fv.getView(row);

                for (int col = 0; col < rowView.getViewCount(); col++) {
                    View floated = rowView.getView(col);
                    if (ViewUtils.isFloatedView(floated)) {
                        Rectangle floatAlloc = ((ImageElementView) floated).getCurrentAllocation();
                        if (floatAlloc == null && allocation != null) {
                            floatAlloc = (Rectangle) rowView.getChildAllocation(col,
                                        fv.getChildAllocation(row, allocation));
                        }

                        // only paint when there is an allocation available
                        if (floatAlloc != null) {
                            floated.paint(g, floatAlloc);
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createRow() {
        // Rows are ParagraphRowView instances, whose insets getFlowSpan and getFlowStart subtract
        // and add, and which updateParagraphMarkers casts to.
        return new ParagraphRowView(getElement());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFlowSpan(int index) {
        // The row's own left and right insets narrow the flow. For example, layoutSpan 400 with
        // row insets 50 and 0 gives 350; a child that is not a ParagraphRowView gets the full 400.
        View child = getView(index);
        if (child instanceof ParagraphRowView) {
            ParagraphRowView pv = (ParagraphRowView) child;
            return layoutSpan - pv.getRightInset() - pv.getLeftInset();
        } else {
            return layoutSpan;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFlowStart(int index) {
        // Starts at the tab base, moved right by the row's left inset when the child is a
        // ParagraphRowView.
        View child = getView(index);
        short left = 0;
        if (child instanceof ParagraphRowView) {
            ParagraphRowView pv = (ParagraphRowView) child;
            left = pv.getLeftInset();
        }
        return (int) getTabBase() + left;
    }

    private int getFirstRowSpan() {
        return getRowSpan(getView(0));
    }

    /**
     * @param v the view
     */
    public final int getRowSpan(View v) {
        // Left extent from the row metrics, plus the text indent for the first row only, truncated
        // to int. For example, extent 120 and indent 15 give 135 for row 0 and 120 for later rows.
        if (v == null) {
            return 0;
        }
        // hack to adjust for fact that indentation stuff only happens
        // for the first row
        float adj = v == getView(0) ? ViewUtils.getTextIndent(this) : 0.0f;
        return (int) (getMetrics().getLeftExtent(v) + adj);
    }

    /**
     * Built from this view on the first get() and read by every getMetrics caller.
     */
    private final Thunk<RowMetrics> metrics = Memoize.memoizeLazy(new Thunk<RowMetrics>() {
        @Override
        public final RowMetrics get() {
            return ViewUtils.createRowMetrics(FloatingParagraphView.this);
        }
    });

    private RowMetrics getMetrics() {
        return metrics.get();
    }

    /**
     * @param v the view
     */
    public final int getRowWidth(View v) {
        // Truncates the available width to int; Float.MAX_VALUE narrows to Integer.MAX_VALUE in
        // Java.
        if (v == null) {
            return 0;
        }
        return (int) getMetrics().getAvailableWidth(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getTopInset() {
        // Unlike the other sides, the top inset comes from the cached total spacing and not from
        // the superclass.
        return (short) getAllocation().top;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getLeftInset() {
        return super.getLeftInset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getRightInset() {
        return super.getRightInset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public short getBottomInset() {
        return super.getBottomInset();
    }

    @Override
    protected void setJustification(int justification) {
        this.justification = justification;
        super.setJustification(justification);
    }

    public final int getJustification() {
        return justification;
    }

    public final int getFirstLineIndent() {
        // firstLineIndent is the inherited protected field of the Swing paragraph view.
        return firstLineIndent;
    }


    /**
     * Insets are recomputed before the change is passed up, so the parent lays out with the
     * current spacing.
     */
    @Override
    public void preferenceChanged(View v, boolean width, boolean height) {
        updateInsets();
        super.preferenceChanged(v, width, height);
    }

    /**
     * Invalidates the allocation of the floated child view here.  This forces
     * the floats layout logic to run.
     */
    public final void invalidateFloats() {
        Maybe<FloatableView> floatMaybe = Maybe.empty();

        // The labelled break stops at the first float found, so any later floats keep their
        // allocations.
        outer: for (final View v : ViewUtils.childViews(this)) {
            for (final View c : ViewUtils.childViews(v)) {
                if (c instanceof FloatableView) {
                    final FloatableView floatable = (FloatableView) c;
                    if (floatable.isFloated()) {
                        floatMaybe = Maybe.some(floatable);
                        break outer;
                    }
                }
            }
        }

        Maybe<ImageElementView> shouldReset = floatMaybe.flatMap(floatIndex);
        shouldReset.ifPresent(ImageElementView.resetCurrentAllocationF);

        if (shouldReset.isPresent() || needsFloatLayout()) {
            // ensure the float logic runs after the float is invalidated
            ViewUtils.relayoutFollowing(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean flipEastAndWestAtEnds(int position, Position.Bias b) {
        return super.flipEastAndWestAtEnds(position, b);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isBefore(int x, int y, Rectangle alloc) {
        // A point counts as before this paragraph when it lies in the first row's left-float zone
        // (above the left height and left of the row span) or in its right-float zone. Otherwise
        // the superclass test decides, given x relative to the allocation.
        final RowMetrics m = getMetrics();
        final View v = getView(0);

        int xOff = x - alloc.x;

        if (y < alloc.y + m.getLeftHeight(v) && xOff < getFirstRowSpan()) {
            return true;
        } else if (y < alloc.y + m.getRightHeight(v) && (xOff > alloc.width - getRowWidth(getView(0)))) {
            return true;
        }
        if (super.isBefore(xOff, y, alloc)) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAfter(int x, int y, Rectangle alloc) {
        // A point is after this paragraph only if neither float extent at that point lies between
        // the allocation's top minus the spacing top and its bottom plus the spacing bottom, and
        // the superclass test also says after.
        int xOff = x - alloc.x;
        float minY = alloc.y - getAllocation().top;
        float maxY = alloc.y + alloc.height + getAllocation().bottom;
        return !(isInRange(getMetrics().getRightExtentAt(alloc.width - xOff, y), minY, maxY)
            || isInRange(getMetrics().getLeftExtentAt(xOff, y), minY, maxY))
            && super.isAfter(xOff, y, alloc);
    }

    /**
     * Only a positive extent can count, checked inclusively at both ends; an extent of 0 never
     * does.
     */
    private static boolean isInRange(float rect, float min, float max) {
        return rect > 0 && (min <= rect && rect <= max);
    }

    /**
     * Like the base method, except that a row also covers the part of its
     * floats that reaches below it.
     * {@inheritDoc}
     */
    @Override
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        // With no rows there is no view to return.
        if (getViewCount() == 0) {
            // No children to represent this view.
            return null;
        }
        if (y < alloc.y + getOffset(View.Y_AXIS, 0)) {
            // Point is before first child.
            childAllocation(0, alloc);
            return getView(0);
        }

        final int nChildren = getViewCount();
        for (int i = 0; i < nChildren; i++) {
            View parent = getView(i);
            int rowSpan = getSpan(View.Y_AXIS, i);
            int offset = getOffset(View.Y_AXIS, i);

            int leftOffs = 0;
            int result = 0;
            for (int j = 0; j < parent.getViewCount(); j++) {
                View sibling = parent.getView(j);
                if (sibling instanceof FloatableView) {
                    final FloatableView floatable = (FloatableView) sibling;
                    // Each leading floatable adds its preferred width plus the row's left extent.
                    // The loop stops at the first child that is not floatable.
                    leftOffs += (int) (sibling.getPreferredSpan(View.X_AXIS) + getMetrics().getLeftExtent(parent));
                    if (floatable.isFloated() && ViewUtils.isBeyondFloat(x, alloc, leftOffs, floatable, true)) {
                        // Lengthens the row to the float's full height. For example, a left float
                        // 80 high in a row spanning 20 gives result 60, so the row claims points
                        // up to offset plus 80.
                        result = getMetrics().getLeftHeightOf(floatable) - rowSpan;
                    }
                } else {
                    break;
                }
            }

            // The trailing floatables are summed from the right end; when the row's available
            // width is finite, the gap between the allocation width and that width is added for
            // each float.
            int rightOffs = 0;
            for (int j = parent.getViewCount() - 1; j >= 0; j--) {
                View sibling = parent.getView(j);
                if (sibling instanceof FloatableView) {
                    final FloatableView floatable = (FloatableView) sibling;
                    rightOffs += sibling.getPreferredSpan(View.X_AXIS);
                    float minorSpan = getMetrics().getAvailableWidth(parent);
                    if (minorSpan != Float.MAX_VALUE) {
                        rightOffs += (int) (alloc.width - minorSpan);
                    }

                    if (floatable.isFloated() && ViewUtils.isBeyondFloat(x, alloc, rightOffs, floatable, false)) {
                        result = getMetrics().getRightHeightOf(floatable) - rowSpan;
                    }
                } else {
                    break;
                }
            }

            // A right float found below replaces any left-float result, and the first row whose
            // extended bottom lies below y is returned.
            if (alloc.y + offset + rowSpan + result > y) {
                childAllocation(i, alloc);
                return getView(i);
            }
        }
        // Points below every row map to the last row.
        childAllocation(nChildren - 1, alloc);
        return getView(nChildren - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getViewIndexAtPosition(int pos) {
        // Searches rows from last to first and returns the first whose children cover pos, so the
        // highest-indexed matching row wins. It returns -1 when no row does.
        for (int i = getViewCount() - 1; i >= 0; i--) {
            View v = getView(i);
            for (int j = 0; j < v.getViewCount(); j++) {
                View f = v.getView(j);
                if (f.getStartOffset() <= pos && pos < f.getEndOffset()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
        Position.Bias[] biasRet) throws BadLocationException {
        // A pos of -1 means the caret enters from outside: NORTH picks the last row, SOUTH the
        // first, and pos becomes the paragraph start. Otherwise the caret moves one row from the
        // row holding pos (pos - 1 for backward bias), and -1 is returned when that leaves the
        // paragraph.
        int vIndex;
        if (pos == -1) {
            vIndex = (direction == SwingConstants.NORTH) ? getViewCount() - 1 : 0;
            pos = getStartOffset();
        } else {
            vIndex = (b == Position.Bias.Backward && pos > 0) ? getViewIndexAtPosition(pos - 1) : getViewIndexAtPosition(pos);
            if (vIndex == -1) {
                return -1;
            }
            if (direction == SwingConstants.NORTH) {
                vIndex--;
                if (vIndex == -1) {
                    return -1;
                }
            } else {
                vIndex++;
                if (vIndex >= getViewCount()) {
                    return -1;
                }
            }
        }

        JTextComponent text = (JTextComponent) getContainer();
        Caret caret = text.getCaret();
        int x;
        // The magic caret position keeps the same column across repeated vertical moves; without
        // it, x comes from the model-to-view box of pos, or 0 when that is null.
        if (caret != null && caret.getMagicCaretPosition() != null) {
            x = (int) caret.getMagicCaretPosition().getX();
        } else {
            Rectangle loc = text.getUI().modelToView(text, pos, b);
            x = loc == null ? 0 : loc.x;
        }
        return getClosestPositionTo(pos, b, a, direction, biasRet, vIndex, x);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getClosestPositionTo(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet, int rowIndex, int x) throws BadLocationException {
        // Walks the row's runs and returns the first offset whose x is at or past the target x,
        // moving one offset back (or forward, in reverse runs) when the previous offset was
        // nearer. If no offset qualifies, the result is the boundary offset of the last run
        // scanned; an empty row gives the paragraph start.
        JTextComponent c = (JTextComponent) getContainer();
        Document doc = getDocument();

        final EditorDocument e;
        if (doc instanceof EditorDocument) {
            e = (EditorDocument) doc;
        } else {
            e = null;
        }

        View row = getView(rowIndex);
        // The returned bias is always Forward, whichever direction the run was scanned.
        biasRet[0] = Position.Bias.Forward;

        int n = row.getViewCount();
        int closest = -1;

        for (int i = 0; i < n; i++) {
            View v = row.getView(i);
            int start = v.getStartOffset();
            // Runs that are bidi-safe, or any run when the document is not an EditorDocument, are
            // scanned from start to end; other runs are scanned from end to start.
            if (e == null || e.isBidiSafe(start, start + 1)) {
                closest = start;
                int prevPx = 0;
                int end = v.getEndOffset();
                for (; closest < end; closest++) {
                    int px = c.modelToView(closest).getBounds().x;
                    if (px >= x) {
                        // For example, prevPx 100, px 110 and x 103: |3| is less than |7|, so the
                        // result steps back one offset.
                        if (isNearerEdge(prevPx, px, x)) {
                            closest--;
                        }
                        return closest;
                    }
                    prevPx = px;
                }
                // We hit the end, step back onto the view
                closest--;
            } else {
                // other views are scanned from their end towards their start
                int prevPx = 0;
                for (closest = v.getEndOffset() - 1; closest >= start; closest--) {
                    int px = c.modelToView(closest).getBounds().x;
                    if (px >= x) {
                        if (isNearerEdge(prevPx, px, x)) {
                            closest++;
                        }
                        return closest;
                    }
                    prevPx = px;
                }
                // We hit the start, step back onto the view
                closest++;
            }
        }

        if (closest == -1) {
            return getStartOffset();
        }
        return closest;
    }

    /**
     * A prevPx of 0 marks the first offset scanned, so no step back or forward happens there.
     */
    private static boolean isNearerEdge(int prevPx, int px, int x) {
        return prevPx != 0 && Math.abs(x - prevPx) < Math.abs(px - x);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet) throws BadLocationException {
        int ret;
        // Any direction other than NORTH or SOUTH is handled by ViewNavigator; the two vertical
        // ones use this view's row logic.
        if (direction != SwingConstants.SOUTH && direction != SwingConstants.NORTH) {
            ret = ViewNavigator.nextVisualPosition(this, pos, b, a, direction, biasRet);
        } else {
            ret = getNextNorthSouthVisualPositionFrom(pos, b, a, direction, biasRet);
        }
        return ret;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void layout(int width, int height) {
        try {
            // Checkpoints the factory's load tracker before each layout pass.
            for (EditorViewFactory factory : Maybe.ofNullable((EditorViewFactory) getViewFactory())) {
                factory.getLoadTracker().checkpoint();
            }

            super.layout(width, height);
            updateParagraphMarkers();
        } catch (OutOfMemoryError ex) {
            // wrap in an application error
            replace(0, getViewCount(), null);
            throw new ApplicationError(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements init) {
        // On the X axis the paragraph-mark width is added to the minimum, and added again on top
        // of the preferred span. For example, pool minimum 100, preferred 300 and mark 8 give
        // minimum 108 and preferred 308; with preferred 50 they give 108 and 116.
        SizeRequirements r = (init == null) ? new SizeRequirements() : init;
        int inset = 0;
        if (axis == View.X_AXIS) {
            inset = ViewUtils.paragraphMarkWidth(getContainer());
        }
        r.maximum = Integer.MAX_VALUE;

        r.minimum = (int) layoutPool.getMinimumSpan(axis) + inset;
        // Preferred is the bigger of preferred from the layoutPool and the
        // min calculated above
        r.preferred = Math.max((int) layoutPool.getPreferredSpan(axis), r.minimum) + inset;
        r.alignment = 0.5f;

        // With no CSS width or a percent width, the minimum grows to the widest single word among
        // the layout views. A fixed width sets minimum, preferred and maximum to that width minus
        // the left and right insets; for example, 400 with insets 10 and 10 gives 380.
        if (cssWidth == null || cssWidth.isPercent()) {
            float minimumParagraphWidth = 0;
            for (int i = 0, n = getLayoutViewCount(); i < n; i++) {
                View v = getLayoutView(i);
                minimumParagraphWidth = Math.max(minimumParagraphWidth, getLongestWordWidth(v));
            }
            r.minimum = Math.max(r.minimum, (int) minimumParagraphWidth);

            r.preferred = Math.max(r.minimum, r.preferred);
            r.maximum = Math.max(r.preferred, r.maximum);
        } else {
            r.minimum = (int) cssWidth.getValue();
            r.minimum -= (getLeftInset() + getRightInset());
            r.preferred = r.minimum;
            r.maximum = r.minimum;
        }

        return r;
    }


    /**
     * Views that are not content views report their minimum X span. Content views measure the
     * longest run between word boundaries in the view's text with the view's font. The method
     * returns 0 when there is no such run or the text cannot be read.
     */
    private float getLongestWordWidth(View view) {
        if (ElementUtils.getTag(view.getElement()) != HTML.Tag.CONTENT) return view.getMinimumSpan(View.X_AXIS);

        float width = 0;

        final Segment segment = new Segment();
        try {
            getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset(), segment);

            // Create a BreakIterator that looks for words using the containers
            // locale
            Container container = getContainer();
            // Word boundaries follow the container's locale, or the default locale when there is
            // no container.
            BreakIterator b = (container == null) ? BreakIterator.getWordInstance() : BreakIterator.getWordInstance(container.getLocale());
            b.setText(segment);
            int first = b.first();
            int longestWordStart = -1, longestWordLength = 0;
            for (int last = b.next(); last != BreakIterator.DONE; first = last, last = b.next()) {
                // Step through the words in the segment to find the longest one
                if (last - first > longestWordLength) {
                    longestWordStart = first;
                    longestWordLength = last - first;
                }
            }

            if (longestWordLength > 0) {
                Font font = getStyleSheet().getFont(view.getAttributes());
                if (cachedFontMetrics == null || !cachedFontMetrics.getFont().equals(font)) {
                    cachedFontMetrics = getStyleSheet().getFontMetrics(font);
                }

                // Subtracting the segment's begin index turns the iterator position into an offset
                // within the word, which is added to segment.offset to index segment.array.
                width = cachedFontMetrics.charsWidth(segment.array, (segment.offset + longestWordStart) - segment.getBeginIndex(), longestWordLength);
            }

        } catch (BadLocationException e) {
            log.debug("Failed to calculate longest word size.", e);
        }

        return width;
    }

    /**
     * checks whether any paragraph mark needs to be drawn and updates their
     * flags based of on the "show paragraph marks" setting
     */
    private void updateParagraphMarkers() {
        // A missing "showParagraphMarker" document property counts as false. Each row is cast to
        // ParagraphRowView, and rows with no children are left unchanged.
        if (getViewCount() > 0) {
            Boolean b = (Boolean) getDocument().getProperty("showParagraphMarker");
            boolean showParagraphMark = false;
            if (b != null) {
                showParagraphMark = b;
            }

            for (int rowIndex = 0; rowIndex < getViewCount(); rowIndex++) {
                ParagraphRowView row = (ParagraphRowView) getView(rowIndex);
                int viewIndex = row.getViewCount() - 1;

                if (viewIndex >= 0) {
                    // our new paragraph marks need to be drawn either if the
                    // last element is a break or it is the last row of
                    // the paragraph
                    if (row.getView(viewIndex).getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) {
                        // A row ending in a BR element has its break-mark flag set from the
                        // setting; its paragraph-mark flag is not touched here.
                        row.setShowBreakMarks(showParagraphMark);
                    } else {
                        // paint the mark only for the very last row, no mark
                        // for intermediate rows that wrap a long paragraph
                        row.setShowBreakMarks(false);
                        // Only the last row of the paragraph may show the paragraph mark; wrapped
                        // rows before it show neither mark.
                        row.setShowParagraphMarks(showParagraphMark && rowIndex == getViewCount() - 1);
                    }
                }
            }
        }
    }
}
