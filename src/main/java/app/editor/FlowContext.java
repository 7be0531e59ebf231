/*
 * Keeps the rectangle of each registered float in weak-keyed left and right maps and answers
 * whether two views are related for float purposes. getFloatBounds picks a side from the CSS float
 * or HTML align attribute, takes the float off the other side and returns the stored Rectangle for
 * callers to fill in. prune drops floats whose view has no parent. invalidateRange drops floats
 * whose view lies wholly inside an edited range and asks their parent to lay out again.
 */
package app.editor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FlowContext {
    final Map<FloatableView, Rectangle> left = new WeakHashMap<>(0);
    final Map<FloatableView, Rectangle> right = new WeakHashMap<>(0);

    /**
     * The left map is checked first; null means the float is on neither side.
     */
    final Rectangle getBounds(FloatableView floatable) {
        Rectangle rectangle;
        rectangle = this.left.get(floatable);
        if (rectangle == null) {
            rectangle = this.right.get(floatable);
        }
        return rectangle;
    }

    /**
     * Two distinct views are related when they have the same nearest CellView ancestor. Their
     * FloatingParagraphView ancestors are also compared through Maybe.zipOr, which needs view2's
     * paragraph to start at or before view1's, with true given as the default.
     */
    static boolean isRelatedFloat(View view1, View view2) {
        if (view1 != view2 && Maybe.zipOr(ViewUtils.findAncestor(FloatingParagraphView.class, view1), ViewUtils.findAncestor(FloatingParagraphView.class, view2), new BiMapper<FloatingParagraphView, FloatingParagraphView, Boolean>() {
            @Override
            public final Boolean apply(FloatingParagraphView a, FloatingParagraphView b) {
                return Boolean.valueOf(b.getStartOffset() <= a.getStartOffset());
            }
        }, Boolean.valueOf(true)).booleanValue() && haveSameFloatParent(view1, view2)) {
            return true;
        }
        return false;
    }

    static boolean haveSameFloatParent(View view1, View view2) {
        if (getFloatAncestor(view1) == getFloatAncestor(view2)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the nearest CellView strictly above the view, or null, so two views outside any cell
     * share the same ancestor.
     */
    private static View getFloatAncestor(View view) {
        View parent = view.getParent();
        while (parent != null && !(parent instanceof CellView)) {
            parent = parent.getParent();
        }
        return parent;
    }

    final void prune() {
        pruneMap(this.left);
        pruneMap(this.right);
    }

    private static void pruneMap(Map<FloatableView, Rectangle> floatRegions) {
        // The composed mapper reads a float's view and tests it with ViewUtils.NO_PARENT; matches
        // are removed through the iterator so the walk stays valid.
        Mapper<FloatableView, Boolean> mapper = Functions.compose(ViewUtils.NO_PARENT, FloatViews.GET_VIEW);
        Iterator<FloatableView> walker = floatRegions.keySet().iterator();
        while (walker.hasNext()) {
            if (mapper.apply(walker.next()).booleanValue()) {
                walker.remove();
            }
        }
    }

    final void invalidateRange(int start, int end) {
        invalidateRangeIn(start, end, this.left);
        invalidateRangeIn(start, end, this.right);
    }

    private static void invalidateRangeIn(int start, int end, Map<FloatableView, Rectangle> floatRegions) {
        Iterator<FloatableView> walker = floatRegions.keySet().iterator();
        List<FloatableView> toRemove = new ArrayList<>();
        while (walker.hasNext()) {
            FloatableView key = walker.next();
            View view = key.getView();
            // Only views lying wholly inside [start, end] match. For example, an edit at 10 of
            // length 5 covers a view spanning 11 to 14 but not one spanning 8 to 12.
            if (start <= view.getStartOffset() && end >= view.getEndOffset()) {
                toRemove.add(key);
                View invalidatedComponent = key.getView();
                View parent = invalidatedComponent.getParent();
                if (parent != null) {
                    // The parent is told its child's preferred size changed on both axes, and its
                    // float state is reset if it is a FloatingParagraphView.
                    parent.preferenceChanged(invalidatedComponent, true, true);
                    RowMetrics.invalidateFloatLayout(parent);
                }
            }
        }
        MapUtils.removeAll(floatRegions, toRemove);
    }

    public final Rectangle getFloatBounds(FloatableView floatable) {
        View view = floatable.getView();
        Element element = view.getElement();
        Map<FloatableView, Rectangle> mapping = null;
        Map<FloatableView, Rectangle> toolOwnerMapping = null;
        AttributeSet viewAtts = view.getAttributes();
        AttributeSet eleAtts = element.getAttributes();
        int side;
        String alignment = (String) viewAtts.getAttribute(CSS.Attribute.FLOAT);
        // A CSS float other than none takes precedence. Otherwise the HTML align attribute
        // decides, and any value but left or right yields 2, which is rejected below.
        if (alignment != null && !"none".equalsIgnoreCase(alignment)) {
            side = parseFloatSide(alignment);
        } else {
            alignment = (String) eleAtts.getAttribute(HTML.Attribute.ALIGN);
            // neither a float nor an align attribute: the view does not float
            side = alignment != null ? parseFloatSide(alignment) : 2;
        }
        switch (side) {
            case 0:
                mapping = this.left;
                toolOwnerMapping = this.right;
                break;
            case 1:
                mapping = this.right;
                toolOwnerMapping = this.left;
                break;
            case 2:
                throw new IllegalArgumentException("Adding a non-floating view to the Float Manager");
            default:
                break;
        }
        // A float that changed side leaves the opposite map, so it is not counted twice.
        if (toolOwnerMapping.containsKey(floatable)) {
            toolOwnerMapping.remove(floatable);
        }
        prune();
        Rectangle floatValue;
        // Later calls return the same Rectangle, so writing its fields updates the stored bounds.
        if (mapping.containsKey(floatable)) {
            floatValue = mapping.get(floatable);
        } else {
            floatValue = new Rectangle();
            mapping.put(floatable, floatValue);
        }
        return floatValue;
    }

    private static int parseFloatSide(String side) {
        String lowercaseSide = side.toLowerCase();
        if ("left".equals(lowercaseSide)) {
            return 0;
        }
        if ("right".equals(lowercaseSide)) {
            return 1;
        }
        return 2;
    }

    private static int heightOf(FloatableView floatable, Map<FloatableView, Rectangle> floats) {
        Rectangle bounds = floats.get(floatable);
        return bounds == null ? 0 : bounds.height;
    }

    final int getLeftHeight(FloatableView floatable) {
        return heightOf(floatable, this.left);
    }

    final int getRightHeight(FloatableView floatable) {
        return heightOf(floatable, this.right);
    }

    @Override
    public final String toString() {
        return "FloatAlignmentMapping{left=" + this.left + ", right=" + this.right + '}';
    }
}
