/*
 * Writes layout settings straight into one caller-owned GridBagConstraints, so every change is
 * seen by anyone holding that object and lasts between calls.
 */
package app.editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class GridBagConstraintsSetter {

    private final GridBagConstraints constraints;

    public GridBagConstraintsSetter(GridBagConstraints constraints) {
        this.constraints = constraints;
    }

    public final void setWeights(double weightX, double weightY) {
        constraints.weightx = weightX;
        constraints.weighty = weightY;
    }

    /**
     * Changes the existing Insets object in place rather than replacing it, so any other
     * constraints that share that Insets change as well.
     */
    public final void setInsetsHorizontal(int left, int right) {
        constraints.insets.left = left;
        constraints.insets.right = right;
    }

    public final void setInsetsVertical(int top, int bottom) {
        constraints.insets.top = top;
        constraints.insets.bottom = bottom;
    }

    public final void configure(int gridX, int gridY, int fill, int anchor,
                                int gridWidth, int gridHeight, double weightX, double weightY, Insets overrideInsets) {
        constraints.gridx = gridX;
        constraints.gridy = gridY;
        constraints.fill = fill;
        constraints.anchor = anchor;
        constraints.gridwidth = gridWidth;
        constraints.gridheight = gridHeight;
        constraints.weightx = weightX;
        constraints.weighty = weightY;
        // A null overrideInsets keeps the insets the constraints already hold.
        if (overrideInsets != null)
            constraints.insets = overrideInsets;
    }
}
