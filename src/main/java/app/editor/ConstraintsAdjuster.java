/*
 * Changes fields of the GridBagConstraints it was given, so each call affects whatever is laid out
 * with those constraints afterwards.
 */
package app.editor;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Sets the spacing and weights of one GridBagConstraints as a dialog lays out row by row.
 */
public final class ConstraintsAdjuster {

    private final GridBagConstraints constraints;

    public ConstraintsAdjuster(GridBagConstraints constraints) {
        this.constraints = constraints;
    }

    public void setInsetsVertical(int top, int bottom) {
        // A new Insets replaces the old one and keeps the other two sides: insets (2,5,2,5)
        // followed by setInsetsVertical(8,0) give (8,5,0,5).
        Insets insets = constraints.insets;
        constraints.insets = new Insets(top, insets.left, bottom, insets.right);
    }

    public void setInsetsHorizontal(int left, int right) {
        Insets insets = constraints.insets;
        constraints.insets = new Insets(insets.top, left, insets.bottom, right);
    }

    public void setWeights(double weightx, double weighty) {
        constraints.weightx = weightx;
        constraints.weighty = weighty;
    }
}
