/*
 * Adapts a layout planner to AWT: preferred size and actual layout both come from one planner run,
 * fed the width of the nearest container wider than 20 pixels. Minimum size is the same as
 * preferred size. Nothing is cached, so each size query and each layout pass runs the planner
 * again.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A layout manager which delegates to a layout planner, giving it the width of
 * the nearest container (the parent itself or an ancestor) wider than 20 pixels.
 */
public final class LayoutDelegate implements LayoutManager {
    private LayoutPlanner strategy;

    private LayoutDelegate(LayoutPlanner strategy) {
        this.strategy = strategy;
    }

    public static LayoutDelegate of(LayoutPlanner strategy) {
        return new LayoutDelegate(strategy);
    }

    @Override
    public final Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public final Dimension preferredLayoutSize(Container parent) {
        return resolveLayout(parent).getBounds().getSize().toDimension();
    }

    @Override
    public final void layoutContainer(Container parent) {
        // Writes the planned bounds onto the children and hides any excluded ones.
        LayoutUtil.apply(resolveLayout(parent));
    }

    /*
     * ---------------------------------------------------------------
     *                       Some things that don't do anything
     * ---------------------------------------------------------------
     */

    @Override
    public final void removeLayoutComponent(Component comp) {
    }

    @Override
    public final void addLayoutComponent(String name, Component comp) {
    }

    /*
     * ---------------------------------------------------------------
     *                    Helper methods
     * ---------------------------------------------------------------
     */
    private LayoutResult resolveLayout(Container parent) {
        // Walks from parent up through its ancestors; the first one wider than 20 pixels sets the
        // width, and if the chain runs out the planner gets Integer.MAX_VALUE. Example: a parent
        // still 0 wide inside a 400-wide frame yields 400.
        Container c = parent;
        int parentWidth;
        for (; ; c = c.getParent()) {
            if (c == null) {
                parentWidth = Integer.MAX_VALUE;
                break;
            }
            IntSize size = IntSize.ofDimension(c.getSize());
            if ((parentWidth = size.getWidth()) > 20) {
                break;
            }
        }
        return strategy.layout(parent, parentWidth);
    }
}
