package app.editor;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Creates views for the rows of a flow view and adjusts those rows.
 */
public interface FlowRowStrategy {
    /**
     * Creates a view for a row of the given flow view.
     *
     * @param flowArea              The flow view that originates the method call.
     * @param rowIndex              The row index.
     */
    View createView(FlowView flowArea, int pStart, int strategy, int rowIndex);

    /**
     * Adjusts a row of the given flow view.
     *
     * @param flowArea  The flow view.
     * @param rowIndex  The row index.
     */
    void adjustRow(FlowView flowArea, int rowIndex, int tearRow, int targetSpan);
}
