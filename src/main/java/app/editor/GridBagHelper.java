/*
 * Adds components to a container in GridBagLayout rows, one method per row shape. Every method
 * edits one shared GridBagConstraints, directly or through a ConstraintsAdjuster built over the
 * same object. Any field a call leaves set, such as anchor, fill or weights, therefore carries
 * into the next call unless that call sets it again. Callers add rows top to bottom, and earlier
 * calls shape later ones. The constructor installs the layout itself.
 */
package app.editor;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridBagLayoutInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public final class GridBagHelper
{
    /**
     * GridBagLayout stores a copy of the constraints passed with each add, so changing this object
     * afterwards affects only components added later.
     */
    private final GridBagConstraints constraints = new GridBagConstraints();
    private final Container container;
    private final ConstraintsAdjuster spacers;

    private void setSpan(int width, int height)
    {
        constraints.gridwidth = width;
        constraints.gridheight = height;
    }

    /**
     * Gives a row its vertical spacing of 6 and 6 before its components are added.
     */
    private void addGap()
    {
        spacers.setInsetsVertical(6, 6);
    }

    /**
     * Places a label over columns 0 and 1 with a left inset of 20; the caller then replaces
     * gridwidth for the component that follows.
     */
    private void addSpanningRow(JComponent label)
    {
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        spacers.setInsetsHorizontal(20, 0);
        container.add(label, constraints);
    }

    // region Layouts

    public final void addRow(JComponent label, JComponent component)
    {
        addRowWithWrap(label, component, false);
    }

    /**
     * With fillToTheRight, the component takes the rest of the row. Otherwise it takes one cell
     * after the label, and the next add continues the same row.
     */
    public final void addRowWithWrap(JComponent label, JComponent component, boolean fillToTheRight)
    {
        addGap();
        addSpanningRow(label);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridwidth = fillToTheRight ? GridBagConstraints.REMAINDER : 1;
        spacers.setInsetsHorizontal(6, 0);
        container.add(component, constraints);
    }

    /**
     * Pins the component to the line end with no fill and zero weights, as used for the dialog
     * button row.
     */
    public final void addTrailingRow(JComponent component)
    {
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.fill = GridBagConstraints.NONE;
        spacers.setWeights(0, 0);
        spacers.setInsetsHorizontal(0, 20);
        spacers.setInsetsVertical(constraints.insets.top, 10);
        container.add(component, constraints);
    }

    /**
     * Adds an empty label spanning three columns as a placeholder, keeping the current gridheight.
     */
    public final void addFiller()
    {
        constraints.anchor = GridBagConstraints.LINE_START;
        setSpan(3, constraints.gridheight);
        spacers.setWeights(0, 0);
        spacers.setInsetsHorizontal(20, 20);
        spacers.setInsetsVertical(12, constraints.insets.bottom);
        container.add(ComponentFactory.newLabel(), constraints);
    }

    /**
     * The left component takes one cell with weightx 1 and so absorbs extra width. The right one
     * ends the row with weightx 0.
     */
    public final void addPairRow(JComponent left, JComponent right)
    {
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1;
        setSpan(1, 1);
        spacers.setInsetsHorizontal(20, 0);
        addGap();
        container.add(left, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0;
        spacers.setInsetsHorizontal(10, 20);
        container.add(right, constraints);
    }

    /**
     * Leaves anchor at CENTER and fill at BOTH for whatever is added next.
     */
    public final void addLabeledRow(JLabel label, JComponent component)
    {
        addGap();
        spacers.setWeights(0, constraints.weighty);

        // Label
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 2;
        spacers.setInsetsHorizontal(20, 0);
        container.add(label, constraints);

        // Component
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        spacers.setInsetsHorizontal(0, 20);
        container.add(component, constraints);
    }

    public final void addLabeledTrailingRow(JLabel label, JComponent component)
    {
        addGap();
        addSpanningRow(label);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        spacers.setInsetsHorizontal(6, 20);
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        container.add(component, constraints);
    }

    public final void addFullRow(JComponent component)
    {
        constraints.gridx = GridBagConstraints.RELATIVE;
        setSpan(GridBagConstraints.REMAINDER, 1);
        spacers.setWeights(2, constraints.weighty);

        addGap();
        spacers.setInsetsHorizontal(20, 20);
        container.add(component, constraints);
    }

    /**
     * gridheight RELATIVE makes the separator next-to-last in its column. Resetting it to 1 after
     * the add keeps that setting from reaching later rows.
     */
    public final void addSeparator(JSeparator separator)
    {
        constraints.gridx = 0;
        spacers.setWeights(1, constraints.weighty);
        setSpan(GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE);

        spacers.setInsetsVertical(6, 10);
        spacers.setInsetsHorizontal(20, 20);
        container.add(separator, constraints);
        constraints.gridheight = 1;
    }

    /**
     * Label and separator share one row. The label takes one cell with no horizontal weight, and
     * the separator takes the rest with weight 1, so only the line stretches. fill stays
     * HORIZONTAL afterwards.
     */
    public final void addLabeledSeparator(JLabel label, JSeparator separator)
    {
        spacers.setInsetsVertical(10, 10);
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Label
        constraints.gridx = 0;
        constraints.anchor = GridBagConstraints.LINE_START;
        spacers.setWeights(0, constraints.weighty);
        setSpan(1, constraints.gridheight);
        spacers.setInsetsHorizontal(20, 6);
        container.add(label, constraints);

        // Separator
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.CENTER;
        spacers.setWeights(1, constraints.weighty);
        setSpan(GridBagConstraints.REMAINDER, constraints.gridheight);
        spacers.setInsetsHorizontal(0, 20);
        container.add(separator, constraints);
    }

    /**
     * Spans the rest of the row from column 0 and fills both ways, keeping whatever gridheight is
     * current.
     */
    public final void addPanel(JPanel panel)
    {
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.LINE_START;
        setSpan(GridBagConstraints.REMAINDER, constraints.gridheight);
        spacers.setInsetsHorizontal(20, 20);
        container.add(panel, constraints);
    }

    // endregion Layouts

    public GridBagHelper(Container container)
    {
        this.container = container;
        // The adjuster gets this helper's constraints, so its setters and the direct field writes
        // in this class act on the same object.
        this.spacers = new ConstraintsAdjuster(constraints);

        // Smuggle in a thread assertion.
        // You shouldn't be poking around the component tree outside the UI thread.
        container.setLayout(new GridBagLayout()
        {
            // The asserts take effect only when assertions are enabled at run time; otherwise
            // layout behaves as a plain GridBagLayout.
            @Override
            protected GridBagLayoutInfo getLayoutInfo(Container parent, int sizeflag)
            {
                assert null != parent;
                assert SwingUtilities.isEventDispatchThread();
                return super.getLayoutInfo(parent, sizeflag);
            }
        });
    }
}
