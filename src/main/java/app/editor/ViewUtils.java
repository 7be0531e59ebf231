package app.editor;

import com.lorvoria.editlive.view.ViewInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Helpers shared by the editor's views: allocations, parents and children, floats and the
 * alignment read from the attributes.
 */
public final class ViewUtils {

    /**
     * The attributes that hold an element's width, dropped when a new width is written.
     */
    public static final List<Object> WIDTH_ATTRIBUTES = Collections.unmodifiableList(Arrays.<Object>asList(HTML.Attribute.WIDTH, CSS.Attribute.WIDTH));

    /**
     * The attributes that hold an element's height, dropped when a new height is written.
     */
    public static final List<Object> HEIGHT_ATTRIBUTES = Collections.unmodifiableList(Arrays.<Object>asList(HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT));

    /**
     * True for a view that has been detached from the view tree.
     */
    public static final Mapper<View, Boolean> NO_PARENT = new Mapper<View, Boolean>() {
        @Override
        public Boolean apply(final View view) {
            return view.getParent() == null;
        }
    };

    private ViewUtils() {
    }

    /**
     * The shape itself when it is a rectangle, else its bounds; null stays null.
     */
    public static Rectangle toRectangle(final Shape shape) {
        if (shape == null) {
            return null;
        }
        // A rectangle is returned as is, not copied, so a caller that changes the result changes
        // the shape passed in.
        return shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
    }

    /**
     * Same as toRectangle, so the result may be the shape itself.
     */
    public static Rectangle getBounds(final Shape shape) {
        return toRectangle(shape);
    }

    /**
     * A view floats when it is a floatable view that reports itself floated.
     */
    public static boolean isFloatedView(final View view) {
        return view instanceof FloatableView && ((FloatableView) view).isFloated();
    }

    /**
     * A float is out of the flow once its enclosing float context holds bounds for it, that is
     * once it has been laid out as a float.
     */
    public static boolean isPastFloat(final View view) {
        if (!(view instanceof FloatableView)) {
            return false;
        }
        final RowMetrics context = getEnclosingContext(view);
        return context != null && context.getMapping().getBounds((FloatableView) view) != null;
    }

    /**
     * True when x lies within the band a float takes on its side of the allocation: within offset
     * of the left edge for a left float, within offset of the right edge for a right one.
     */
    public static boolean isBeyondFloat(final int x, final Rectangle alloc, final float offset, final FloatableView floatable, final boolean left) {
        if (floatable.isOnLeft() != left) {
            return false;
        }
        // With alloc.x 10, width 200 and offset 30, a left float covers x up to 40 and a right
        // float covers x from 180, both edges included.
        return left ? x <= alloc.x + offset : x >= alloc.x + alloc.width - offset;
    }

    /**
     * The float context of the view: its own, or that of the nearest flow view above it that has
     * one.
     */
    public static RowMetrics getFloatContext(final View view) {
        // The walk starts at the view itself, so a flow view with its own helper returns that one.
        for (View v = view; v != null; v = v.getParent()) {
            if (v instanceof FloatingFlowView && ((FloatingFlowView) v).getSpanHelper() != null) {
                return ((FloatingFlowView) v).getSpanHelper();
            }
        }
        return null;
    }

    /**
     * The float context that holds the view, found from its parent up.
     */
    public static RowMetrics getEnclosingContext(final View view) {
        // Starting from the parent keeps a flow view from finding its own context.
        return view.getParent() == null ? null : getFloatContext(view.getParent());
    }

    /**
     * The metrics a paragraph reads its rows' float space from: the context that holds it.
     */
    public static RowMetrics createRowMetrics(final FloatingParagraphView paragraph) {
        return getEnclosingContext(paragraph);
    }

    /**
     * The index of the view in its parent, or -1 when it has none.
     */
    public static int indexInParent(final View view) {
        final View parent = view.getParent();
        return parent == null ? -1 : indexOfChild(parent, view);
    }

    /**
     * The index of child among the children of parent, or -1.
     */
    public static int indexOfChild(final View parent, final View child) {
        for (int i = 0, n = parent.getViewCount(); i < n; i++) {
            if (parent.getView(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new list each call, so later changes to the view's children do not show in it.
     */
    public static List<View> childViews(final View view) {
        final List<View> children = new ArrayList<View>(view.getViewCount());
        for (int i = 0, n = view.getViewCount(); i < n; i++) {
            children.add(view.getView(i));
        }
        return children;
    }

    /**
     * The nearest ancestor of the view (the view itself excluded) of the given type.
     */
    public static <T> Maybe<T> findAncestor(final Class<T> type, final View view) {
        for (View v = view.getParent(); v != null; v = v.getParent()) {
            if (type.isInstance(v)) {
                return Maybe.some(type.cast(v));
            }
        }
        return Maybe.empty();
    }

    /**
     * The view and its ancestors of the given type, outermost first, so the last is the nearest.
     */
    public static <T> List<T> findAncestorsOfType(final View view, final Class<T> type) {
        final List<T> found = new ArrayList<T>();
        for (View v = view; v != null; v = v.getParent()) {
            if (type.isInstance(v)) {
                // Inserting at the front while walking up leaves the outermost first and the
                // nearest last.
                found.add(0, type.cast(v));
            }
        }
        return found;
    }

    /**
     * The ancestor of the view that sits directly below the document's root view.
     */
    public static Maybe<View> getTopLevelChild(final View view) {
        View v = view;
        // Stops at the view whose parent is the root. The root itself, or a view with no parent,
        // gives empty.
        while (v.getParent() != null && v.getParent().getParent() != null) {
            v = v.getParent();
        }
        return v.getParent() == null ? Maybe.<View>empty() : Maybe.some(v);
    }

    /**
     * Asks every view after this one in its parent, and the parent's following views up the tree,
     * to lay out again, as content after a float wraps around it.
     */
    public static void relayoutFollowing(final View view) {
        // Each level asks the siblings after the child it came from to lay out again, then moves
        // up, so content after the view is redone at every depth.
        for (View v = view, parent = v.getParent(); parent != null; v = parent, parent = parent.getParent()) {
            for (int i = indexOfChild(parent, v) + 1, n = parent.getViewCount(); i < n; i++) {
                final View sibling = parent.getView(i);
                // Both axes are marked changed, as wrapping around a float can change width and
                // height.
                sibling.preferenceChanged(null, true, true);
                RowMetrics.invalidateFloatLayout(sibling);
            }
        }
    }

    /**
     * The width kept for the paragraph mark at the end of a line: that of the pilcrow in the
     * component's font, or 0 without a component.
     */
    public static int paragraphMarkWidth(final Container container) {
        // Without a font there are no metrics to measure the mark with.
        if (container == null || container.getFont() == null) {
            return 0;
        }
        final FontMetrics metrics = container.getFontMetrics(container.getFont());
        return metrics.charWidth('\u00b6');
    }

    /**
     * The horizontal alignment of a block from its text-align: 0 for left, 0.5 for center and 1
     * for right.
     */
    public static float getAlignmentFactor(final View view) {
        final Object align = view.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        if (align != null) {
            // Anything but center or right, including justify or no value, counts as left.
            final String value = align.toString().trim().toLowerCase();
            if ("center".equals(value)) {
                return 0.5f;
            }
            if ("right".equals(value)) {
                return 1.0f;
            }
        }
        return 0.0f;
    }

    /**
     * The StyleConstants alignment given by the align attribute of the element's nearest span
     * holder (a table cell or a division), or -1 when none gives one.
     */
    public static int getSpanAttribute(final Element element) {
        // The element's own align is not read, as the search starts at its parent. An align that
        // is none of the four values is passed over and the search goes on upward.
        for (Element e = element.getParentElement(); e != null; e = e.getParentElement()) {
            final Object align = e.getAttributes().getAttribute(HTML.Attribute.ALIGN);
            if (align != null) {
                final String value = align.toString().toLowerCase();
                if ("center".equals(value)) {
                    return StyleConstants.ALIGN_CENTER;
                }
                if ("right".equals(value)) {
                    return StyleConstants.ALIGN_RIGHT;
                }
                if ("justify".equals(value)) {
                    return StyleConstants.ALIGN_JUSTIFIED;
                }
                if ("left".equals(value)) {
                    return StyleConstants.ALIGN_LEFT;
                }
            }
        }
        return -1;
    }

    /**
     * The sides the CSS clear attribute keeps free of floats.
     */
    public static FloatMode getClearMode(final AttributeSet attributes) {
        final Object clear = attributes.getAttribute(CSS.Attribute.CLEAR);
        if (clear != null) {
            // Matches the enum's toString after trimming and lowercasing; an unknown value gives
            // NONE.
            final String value = clear.toString().trim().toLowerCase();
            for (final FloatMode mode : FloatMode.values()) {
                if (mode.toString().equals(value)) {
                    return mode;
                }
            }
        }
        return FloatMode.NONE;
    }

    /**
     * The text-indent of the paragraph in pixels, 0 when unset.
     */
    public static float getTextIndent(final View view) {
        final CssLengthValue indent = CssLengthValue.parse(view.getAttributes().getAttribute(CSS.Attribute.TEXT_INDENT));
        // A null parse result counts as no indent.
        return indent == null ? 0.0f : indent.getValue();
    }

    public static float getPreferredHeight(final View view) {
        return view.getPreferredSpan(View.Y_AXIS);
    }

    /**
     * True for the view of the document's html element, the top of the view tree.
     */
    public static boolean isHtmlRoot(final View view) {
        // HTML.Tag constants are shared instances, so they are compared by identity.
        return view.getElement() != null && view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HTML;
    }

    /**
     * True for a view whose white-space keeps it on one line.
     */
    public static boolean isNoWrap(final View view) {
        final Object ws = view.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
        // Only the exact text nowrap counts.
        return ws != null && "nowrap".equals(ws.toString());
    }

    /**
     * The sum of the offsets of the view and its ancestors along the axis, that is where the view
     * starts relative to the top of the view tree.
     */
    public static float accumulateOffset(final View view, final int axis) {
        float offset = 0;
        // Each step adds the child's place within its parent, worked out from an empty rectangle
        // at 0,0 so only the relative offset is added. Offsets of 5 and 12 on two levels give 17.
        for (View v = view, parent = v.getParent(); parent != null; v = parent, parent = parent.getParent()) {
            final Shape childAlloc = parent.getChildAllocation(indexOfChild(parent, v), new Rectangle());
            // A level that gives no allocation adds nothing.
            if (childAlloc != null) {
                final Rectangle r = childAlloc.getBounds();
                offset += axis == View.X_AXIS ? r.x : r.y;
            }
        }
        return offset;
    }

    /**
     * The top inset of the flow view that holds the view, 0 when it is held by another view.
     */
    public static int getContainerTopInset(final View view) {
        final View parent = view.getParent();
        return parent instanceof InsetsProvider ? ((InsetsProvider) parent).getTopInset() : 0;
    }

    /**
     * True when the point lies within a floated section or within any floated child it holds,
     * whose painted area may reach past the section's own allocation.
     */
    public static boolean containsPoint(final FloatedSectionView section, final int x, final int y, final int vx, final int vy) {
        // The section's box is sized from its preferred spans at vx, vy.
        final Rectangle alloc = new Rectangle(vx, vy, (int) section.getPreferredSpan(View.X_AXIS), (int) section.getPreferredSpan(View.Y_AXIS));
        if (alloc.contains(x, y)) {
            return true;
        }
        for (int i = 0, n = section.getViewCount(); i < n; i++) {
            final View child = section.getView(i);
            // Floated children are tested on their own, as they may be painted outside that box.
            if (isFloatedView(child)) {
                final Rectangle r = new Rectangle(vx + section.getOffset(View.X_AXIS, i), vy + section.getOffset(View.Y_AXIS, i),
                        section.getSpan(View.X_AXIS, i), section.getSpan(View.Y_AXIS, i));
                if (r.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when a section that is not floated paints its floated children within the clip.
     */
    public static boolean intersectsAny(final FloatedSectionView section, final Rectangle clip, final int vx, final int vy) {
        for (int i = 0, n = section.getViewCount(); i < n; i++) {
            final View child = section.getView(i);
            if (isFloatedView(child)) {
                final Rectangle r = new Rectangle(vx + section.getOffset(View.X_AXIS, i), vy + section.getOffset(View.Y_AXIS, i),
                        section.getSpan(View.X_AXIS, i), section.getSpan(View.Y_AXIS, i));
                if (r.intersects(clip)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the point lies on a float held in one of the paragraph's rows.
     */
    public static boolean containsPointInCells(final int x, final int y, final FloatingParagraphView paragraph, final int vx, final int vy) {
        for (int i = 0, n = paragraph.getViewCount(); i < n; i++) {
            final View row = paragraph.getView(i);
            // Each row's allocation is worked out within the paragraph's preferred size placed at
            // vx, vy.
            final Rectangle rowAlloc = toRectangle(paragraph.getChildAllocation(i, new Rectangle(vx, vy,
                    (int) paragraph.getPreferredSpan(View.X_AXIS), (int) paragraph.getPreferredSpan(View.Y_AXIS))));
            for (int j = 0, m = row.getViewCount(); j < m; j++) {
                if (isFloatedView(row.getView(j)) && rowAlloc != null) {
                    final Rectangle r = toRectangle(row.getChildAllocation(j, rowAlloc));
                    if (r != null && r.contains(x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The shape the caret takes at pos when it stands on the whole element (a block picked as one
     * piece): the element's allocation; null when the caret is a plain text caret there.
     */
    public static Shape caretShape(final EditorCaret caret, final int pos, final Shape shape, final Position.Bias bias, final Element element, final int endOffset) {
        // No shape unless the dot is exactly at pos, before endOffset, with a depth above 0. A
        // depth of 0 gives the plain text caret.
        if (caret == null || pos >= endOffset || caret.getDot() != pos || caret.getDepth() == 0) {
            return null;
        }
        return caret.getDotElement() == element ? shape : null;
    }

    /**
     * Outlines a selected control in the selection colour of the text component.
     */
    public static void paintSelection(final View view, final Graphics g, final Rectangle r, final ResizeHandles handles) {
        final Container c = view.getContainer();
        if (!(c instanceof JTextComponent)) {
            return;
        }
        final JTextComponent text = (JTextComponent) c;
        // The ends are put in order because the mark may lie after the dot.
        final int start = Math.min(text.getSelectionStart(), text.getSelectionEnd());
        final int end = Math.max(text.getSelectionStart(), text.getSelectionEnd());
        // Only a control wholly inside a non-empty selection is tinted.
        if (start <= view.getStartOffset() && view.getEndOffset() <= end && start != end) {
            final Color selection = text.getSelectionColor();
            // Alpha 128 of 255 keeps the control visible under the tint.
            g.setColor(new Color(selection.getRed(), selection.getGreen(), selection.getBlue(), 128));
            g.fillRect(r.x, r.y, r.width, r.height);
        }
    }

    /**
     * The allocation of the view within its text component, or null when it is not shown in one.
     */
    public static Shape getVisibleAllocation(final View view) {
        if (view == null) {
            return null;
        }
        final View parent = view.getParent();
        // At the root the allocation is the container's area inside its insets. A width of 400
        // with left and right insets of 5 gives 390.
        if (parent == null) {
            final Container c = view.getContainer();
            if (c == null) {
                return null;
            }
            final Insets insets = c.getInsets();
            return new Rectangle(insets.left, insets.top, c.getWidth() - insets.left - insets.right, c.getHeight() - insets.top - insets.bottom);
        }
        // Each level's allocation is worked out from its parent's, recursing up to the root.
        final Shape parentAlloc = getVisibleAllocation(parent);
        return parentAlloc == null ? null : parent.getChildAllocation(indexOfChild(parent, view), parentAlloc);
    }

    /**
     * The cell view at the grid position of the table, or null.
     */
    public static CellView getCellView(final ViewTable table, final int row, final int column) {
        final Object cell = table.get(row, column);
        return cell instanceof CellView ? (CellView) cell : null;
    }

    /**
     * The view of the element with its allocation and inside allocation in the component, or null
     * when the element has no view shown. The rectangles are the caller's own: the views reuse
     * theirs for the next allocation they work out.
     */
    public static ViewInfo getViewInfo(final Element element, final JTextComponent component) {
        final View root = component.getUI().getRootView(component);
        View view = root;
        // Walks down from the root into the child that holds the element's start offset, until a
        // view of the element is found. A level with no such child ends the walk with null.
        while (view != null && view.getElement() != element) {
            final int index = view.getViewIndex(element.getStartOffset(), Position.Bias.Forward);
            view = index < 0 ? null : view.getView(index);
        }
        // A null view gives a null allocation, so an element with no view returns null here.
        final Rectangle allocation = toRectangle(getVisibleAllocation(view));
        if (allocation == null) {
            return null;
        }
        final Rectangle inside = view instanceof Alignable ? ((Alignable) view).getInsideAllocation(allocation) : allocation;
        return new BasicViewInfo(view, new Rectangle(allocation), new Rectangle(inside));
    }
}
