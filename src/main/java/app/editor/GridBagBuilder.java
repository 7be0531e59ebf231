/*
 * Builds GridBagConstraints through an immutable fluent chain. start() seeds a builder from the
 * standard AWT defaults at cell (0,0), and each with* method and nextRow return a fresh copy with
 * one setting changed. add and addAll place components in a container with the constraints the
 * builder describes. addAll passes the returned builders through its loop so placement moves cell
 * by cell, and the caller gets back a builder pointing at the next free cell.
 */
package app.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.util.List;

public final class GridBagBuilder {

    /**
     * A default GridBagConstraints is read only for its standard values: width and height 1, zero
     * weights, CENTER anchor, NONE fill, zero insets and zero internal padding.
     */
    private static final GridBagConstraints defaults = new GridBagConstraints();
    private static final Allocation defaultPadding = Allocation.ofInsets(defaults.insets);

    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private double weightX;
    private double weightY;
    private int anchor;
    private int fill;
    private Allocation padding;

    private int ipadX;
    private int ipadY;

    private GridBagBuilder(int gridX, int gridY, int gridWidth, int gridHeight, double weightX, double weightY, int anchor, int fill, Allocation padding, int ipadX, int ipadY) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.weightX = weightX;
        this.weightY = weightY;
        this.anchor = anchor;
        this.fill = fill;
        this.padding = padding;
        this.ipadX = ipadX;
        this.ipadY = ipadY;
    }

    /**
     * Fields are set only here and in the constructor and are never reassigned afterwards, so any
     * builder can be reused as a template for many cells.
     */
    private static GridBagBuilder create(int gridX, int gridY, int gridWidth, int gridHeight, double weightX, double weightY, int anchor, int fill, Allocation padding, int ipadX, int ipadY) {
        return new GridBagBuilder(gridX, gridY, gridWidth, gridHeight, weightX, weightY, anchor, fill, padding, ipadX, ipadY);
    }

    public static GridBagBuilder start() {
        return new GridBagBuilder(
                0, 0, defaults.gridwidth, defaults.gridheight,
                defaults.weightx, defaults.weighty,
                defaults.anchor, defaults.fill, defaultPadding,
                defaults.ipadx, defaults.ipady);
    }

    public final GridBagBuilder add(Container parent, Component component) {
        return addTo(parent, component, this);
    }

    /**
     * toConstraints builds a new constraints object on each call, so deriving further builders
     * never alters a component that was already added.
     */
    private static GridBagBuilder addTo(Container parent, Component component, GridBagBuilder builder) {
        parent.add(component, builder.toConstraints());
        return builder;
    }

    /**
     * Moves gridX by one per widget whatever gridWidth is, and wraps to column 0 of the next row
     * once gridX + gridWidth reaches maxX. With maxX 3, width 1 and a start at column 0, the
     * checks 0+1<3 and 1+1<3 advance but 2+1<3 fails, so three widgets fill each row. An empty
     * list returns this builder unchanged.
     */
    public final GridBagBuilder addAll(Container parent, List<? extends Component> widgets, int maxX) {
        int spaceLeft = maxX;

        GridBagBuilder builder = this;
        for (Component widget : widgets) {
            builder = addTo(parent, widget, builder);
            builder = builder.gridX + builder.gridWidth < spaceLeft
                    ? builder.withGridX(builder.gridX + 1)
                    : builder.nextRow();
        }

        return builder;
    }

    public final GridBagConstraints toConstraints() {
        return new GridBagConstraints(
                gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, anchor, fill,
                padding.toInsets(), ipadX, ipadY
        );
    }

    public final GridBagBuilder withGridX(int gridX) {
        return create(gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, anchor, fill, padding, ipadX, ipadY);
    }

    /**
     * Sets weightX to 9 instead of the default 0, so this cell's column can widen when the
     * container has spare horizontal space.
     */
    public final GridBagBuilder withMaxWeightX() {
        return create(gridX, gridY, gridWidth, gridHeight,
                9, weightY, anchor, fill, padding, ipadX, ipadY);
    }

    public final GridBagBuilder withCenteredAnchor() {
        return create(gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, GridBagConstraints.CENTER, fill, padding, ipadX, ipadY);
    }

    public final GridBagBuilder withFillHorizontal() {
        return create(gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, anchor, GridBagConstraints.HORIZONTAL, padding, ipadX, ipadY);
    }

    public final GridBagBuilder withFillBoth() {
        return create(gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, anchor, GridBagConstraints.BOTH, padding, ipadX, ipadY);
    }

    public final GridBagBuilder withPadding(int top, int left, int bottom, int right) {
        Allocation newPadding = Allocation.of(top, left, bottom, right);

        return create(gridX, gridY, gridWidth, gridHeight,
                weightX, weightY, anchor, fill, newPadding, ipadX, ipadY);

    }

    /**
     * Resets gridX to 0 through withGridX, then copies that builder with gridY raised by one;
     * fill, padding and weights carry over to the new row.
     */
    public final GridBagBuilder nextRow() {
        GridBagBuilder firstColumn = withGridX(0);
        return create(firstColumn.gridX, firstColumn.gridY + 1, firstColumn.gridWidth, firstColumn.gridHeight,
                firstColumn.weightX, firstColumn.weightY, firstColumn.anchor, firstColumn.fill, firstColumn.padding,
                firstColumn.ipadX, firstColumn.ipadY);
    }

    /**
     * Five pixels on every side, whereas start() uses the zero insets of the defaults.
     */
    public final GridBagBuilder withDefaultPadding() {
        return withPadding(5, 5, 5, 5);
    }

}
