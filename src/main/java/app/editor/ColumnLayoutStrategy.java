package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A layout strategy for which the child components of a container are laid
 * out in a single column, one after the next, each occupying the full available
 * width.
 *
 */
public final class ColumnLayoutStrategy implements LayoutPlanner {
    private final Allocation padding;

    private ColumnLayoutStrategy(Allocation padding) {
        this.padding = padding;
    }

    public static ColumnLayoutStrategy of(Allocation padding) {
        return new ColumnLayoutStrategy(padding);
    }

    /**
     * The result is as wide as the given width, not as its children. Example: width 300 with left
     * and right 5 gives children 290 wide. With top and bottom 5 and two children 20 high, they
     * sit at y 5 and 28 and the height is 53.
     */
    @Override
    public final LayoutResult layout(Container parent, int width) {
        // the insets are treated as part of the given width
        Insets insets = parent.getInsets();
        final int left = insets.left + padding.left;
        final int right = insets.right + padding.right;
        final int top = insets.top + padding.top;
        final int bottom = insets.bottom + padding.bottom;


        // Each component gets the full inner width and its preferred height,
        // and is placed 3 pixels below the previous one.
        final int innerWidth = width - left - right;
        final int x1 = left;
        final Component[] components = parent.getComponents();
        Pair<List<LayoutResult>, Integer> layouts = Lists.mapAccumulate(Arrays.asList(components), new TriMapper<Component, Integer, Integer, Pair<LayoutResult, Integer>>() {
            private int leftX = x1;
            private int width = innerWidth;

            @Override
            public Pair<LayoutResult, Integer> apply(Component component, Integer nr, Integer y) {
                IntSize size = IntSize.ofDimension(component.getPreferredSize());
                // The 3-pixel gap is skipped before the first component. With no components the
                // height is top + bottom.
                int dy = nr > 0 ? 3 : 0;
                LayoutResult result = LayoutResult.create(component, IntRect.of(leftX, y + dy, width, size.getHeight()));
                return Pair.of(result, result.getBounds().getBottom());
            }
        }, top);
        final int bottomMost = layouts.second + bottom;


        return LayoutResult.create(parent, IntRect.of(0, 0, width, bottomMost), layouts.first, Collections.<Component>emptyList());
    }
}
