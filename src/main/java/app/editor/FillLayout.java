/*
 * Lays out a container by giving every child the same rectangle, the area inside the insets, so
 * the children overlap. Preferred and minimum sizes share one measuring routine that takes the
 * largest child size and adds the insets. Adding, removing and invalidating do nothing because
 * layout reads the children straight from the container and keeps no state between calls.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Arrays;
import java.util.List;

/**
 * A layout manager that gives every child the whole area inside the
 * container's insets. Its size is that of the largest child plus the insets.
 */
public final class FillLayout implements LayoutManager2 {
    @Override
    public final void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public final void removeLayoutComponent(Component comp) {
    }

    @Override
    public final Dimension preferredLayoutSize(Container parent) {
        return measure(parent, ComponentSetup.preferredSizeFunction);
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent) {
        return measure(parent, ComponentSetup.minimumSizeFunction);
    }

    /**
     * Maps each child through fn, keeps the largest according to
     * ComponentSetup.dimensionComparator, and falls back to 0 by 0 when there are no children.
     * Example: insets of 5 on every side and a largest child of 100 by 40 give 110 by 50.
     */
    private static Dimension measure(Container parent, Mapper<Component, Dimension> fn) {
        List<Dimension> mapList = Lists.mapList(fn, Arrays.asList(parent.getComponents()));
        Maybe<Dimension> pref = Lists.maxBy(mapList, ComponentSetup.dimensionComparator);
        Dimension d = pref.orValue(new Dimension(0, 0));
        Insets insets = parent.getInsets();
        return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
    }

    @Override
    public final Dimension maximumLayoutSize(Container target) {
        // No upper bound on either axis.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public final void layoutContainer(Container parent) {
        final Insets insets = parent.getInsets();
        final int startY = insets.top;
        final int startX = insets.left;
        final int w = parent.getWidth() - insets.left - insets.right;
        final int h = parent.getHeight() - insets.top - insets.bottom;
        for (Component comp : parent.getComponents()) {
            comp.setBounds(startX, startY, w, h);
        }
    }

    @Override
    public final void addLayoutComponent(Component comp, Object constraints) {
    }

    @Override
    public final float getLayoutAlignmentX(Container target) {
        // Centred on both axes.
        return 0.5f;
    }

    @Override
    public final float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public final void invalidateLayout(Container target) {
    }
}
