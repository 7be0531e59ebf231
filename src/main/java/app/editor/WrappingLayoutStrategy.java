package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A layout strategy which stacks the child components of a container
 * vertically, aligned to the left or, in right-to-left containers, to the
 * right, and sizes the container to its widest child.
 *
 */
public final class WrappingLayoutStrategy implements LayoutPlanner {
    private final Allocation padding;

    private WrappingLayoutStrategy(Allocation padding) {
        this.padding = padding;
    }

    public static WrappingLayoutStrategy of(Allocation padding) {
        return new WrappingLayoutStrategy(padding);
    }

    /**
     * Example: insets 2 and padding 4 on every side make left, right, top and bottom 6. With width
     * 200 each child is offered 188. Children 100 and 150 wide and 20 and 30 high sit at y 6 and
     * 29, so the result is 162 by 65.
     */
    @Override
    public final LayoutResult layout(final Container parent, int width) {
        // the insets are treated as part of the given width
        Insets insets = parent.getInsets();
        final int left = insets.left + padding.left;
        final int right = insets.right + padding.right;
        final int top = insets.top + padding.top;
        final int bottom = insets.bottom + padding.bottom;


        // right edge that components are aligned to in right-to-left containers
        final int preferredWidth = width - right;

        final boolean isRtl = AlignUtils.isRtlComponent(parent);
        // Each component is laid out with the width left inside the insets
        // and padding, and placed below the previous one.
        final int innerWidth = width - left - padding.right - insets.right;
        final Component[] components = parent.getComponents();
        Pair<List<LayoutResult>, Integer> layouts = Lists.mapAccumulate(Arrays.asList(components), new TriMapper<Component, Integer, Integer, Pair<LayoutResult, Integer>>() {
            private int width = innerWidth;
            private boolean rtl = isRtl;
            private int rightX = preferredWidth;
            private int leftX = left;

            @Override
            public Pair<LayoutResult, Integer> apply(Component component, Integer nr, Integer y) {
                LayoutResult result;
                Component cmp = component;
                // Nested XPanels are laid out by their own planner within the inner width. Other
                // components get their width set to it right away, but their result keeps the
                // preferred size.
                if (cmp instanceof XPanel) {
                    XPanel comp = (XPanel) cmp;
                    // try to restrict the layout to our desired width
                    result = comp.getPlanner().layout(comp, width);
                } else {
                    cmp.setBounds(IntRect.fromRectangle(cmp.getBounds()).withWidth(width).toRectangle());
                    result = LayoutResult.create(cmp,
                            IntRect.of(IntPoint.of(0, 0), IntSize.ofDimension(cmp.getPreferredSize())));
                }
                // 3 pixels separate each component from the one above; the first starts at top.
                int dy = nr > 0 ? 3 : 0;
                int yOffset = y + dy;
                // In right-to-left containers each component's right edge sits at width - right.
                result = result.moveTo(IntPoint.of(rtl ? rightX - result.getBounds().getWidth() : leftX, yOffset));
                return Pair.of(result, result.getBounds().getBottom());
            }
        }, top);

        BiMapper<Integer, Integer, Ordering> cmp = Comparators.integerOrder;
        Mapper<LayoutResult, Integer> widths = new Mapper<LayoutResult, Integer>() {
            @Override
            public final Integer apply(LayoutResult lr) {
                return lr.getBounds().getWidth();
            }
        };
        List<Integer> widthList = Lists.mapList(widths, layouts.first);
        int maxWidth = 0;
        if (!widthList.isEmpty()) {
            Iterator<Integer> iterator = widthList.iterator();
            Integer widest = iterator.next();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                if (cmp.apply(next, widest) == Ordering.GT) {
                    widest = next;
                }
            }
            // Ties keep the first. With no components the width is just left + right and the
            // height top + bottom.
            maxWidth = widest;
        }
        return LayoutResult.create(parent, IntRect.of(0, 0, maxWidth + left + right, layouts.second + bottom), layouts.first, Collections.<Component>emptyList());
    }
}
