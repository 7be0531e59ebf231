package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places components left to right in a fixed 450-pixel width and starts a new row when the next
 * component would not fit.
 */
public final class WrappingFlowLayout implements LayoutManager {
    /**
     * Adds the specified component to the layout, using the specified
     * constraint object.
     *
     * @param name the name of the component
     * @param comp the component to be added
     */
    public void addLayoutComponent(String name, Component comp) {
        //nothing to do
    }

    /**
     * Removes the specified component from the layout.
     *
     * @param comp the component to be removed
     */
    public void removeLayoutComponent(Component comp) {
        // also nothing to do
    }

    /**
     * Calculates the preferred size dimensions for the specified
     * container, given the components it contains.
     *
     * @param parent the container to be laid out
     * @see #minimumLayoutSize
     */
    public Dimension preferredLayoutSize(Container parent) {
        return computeLayoutSize(parent, ComponentSetup.preferredSizeFunction);
    }

    /**
     * Calculates the minimum size dimensions for the specified
     * container, given the components it contains.
     *
     * @param parent the component to be laid out
     * @see #preferredLayoutSize
     */
    public Dimension minimumLayoutSize(Container parent) {
        return computeLayoutSize(parent, ComponentSetup.minimumSizeFunction);
    }

    /**
     * Width is always 450. Height counts one row for the first component plus one row per wrap,
     * and each row is that component's height plus 4. Example: three components 200 wide and 16
     * high reach 200, then 400; 600 > 450 wraps, so there are two rows of 20 and the height is 40
     * plus insets.
     */
    private static Dimension computeLayoutSize(Container container, Mapper<Component, Dimension> sizeFunction) {
        int width = 450;
        int height = 0;
        int x = 0;
        int totalLineSpace = 0;
        int padding = 4;
        Component firstComponent = container.getComponentCount() > 0 ? container.getComponent(0) : null;
        for (Component component : container.getComponents()) {
            Dimension dims = sizeFunction.apply(component);
            int lineSpace = dims.height + padding;
            if (firstComponent.equals(component)) {
                // add to height only for first component
                totalLineSpace += lineSpace;
            }
            // Row height comes from the component that wraps, not from the tallest component in
            // the row.
            if (x + dims.width > width - container.getInsets().right) {
                x = container.getInsets().left;
                totalLineSpace += lineSpace;
            }
            x += dims.width;
        }
        Insets i = container.getInsets();
        height = totalLineSpace + i.top + i.bottom;
        return new Dimension(width, height);
    }

    /**
     * Lays out the container in the specified panel.
     *
     * @param parent the component which needs to be laid out
     */
    public final void layoutContainer(Container parent) {
        Insets i = parent.getInsets();
        int x = 0;
        int y = i.top;
        int lineSpace = 4;
        Dimension previousDims = new Dimension(0,0);
        for (int n = 0; n < parent.getComponentCount(); n++) {
            Component component = parent.getComponent(n);
            Dimension dims = component.getPreferredSize();
            // The first component sits at x 0; rows after a wrap start at the left inset.
            if (n > 0) {
                x = x + previousDims.width;
                // A new row starts below the previous component's height plus 4.
                if (x + dims.width > 450 - i.right) {
                    x = i.left;
                    y = y + previousDims.height + lineSpace;
                }
            }
            component.setBounds(x,y,dims.width,dims.height);
            previousDims = new Dimension(dims.width, dims.height);
        }
    }
}
