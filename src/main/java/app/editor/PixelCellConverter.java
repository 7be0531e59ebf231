/*
 * Replaces percentage widths and heights on a table and its cells with the pixel sizes they
 * currently occupy on screen. Each update method walks the ViewTable grid and measures each slot's
 * view against the table view's allocation with getChildBounds. It writes a px value through the
 * DocumentModifier only where the existing CSS value is a percentage. The table's own size comes
 * from its cells, summed without cell margins: the widest row sets the width and the tallest
 * column sets the height. Widths and heights are handled by separate calls, so either can be
 * converted alone.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * Converts the cell sizes to pixel sizes.
 */
public final class PixelCellConverter {

    private final ViewTable grid;
    private final View tableView;
    private final DocumentModifier documentModifier;
    private final ViewManager viewManager;

    /**
     * Constructor.
     *
     * @param grid             the view table
     * @param tableView        the table view
     * @param documentModifier the document modifier
     * @param viewManager      the view manager
     */
    public PixelCellConverter(ViewTable grid, View tableView, DocumentModifier documentModifier, ViewManager viewManager) {
        this.grid = grid;
        this.tableView = tableView;
        this.documentModifier = documentModifier;
        this.viewManager = viewManager;
    }

    /**
     * Updates the widths of the table cells and optionally the table if they are set as percentages to become fixed widths.
     * Table heights are not changed.
     */
    public final void updateWidths() {
        // The table's on-screen allocation is the reference rectangle for every cell measurement
        // below.
        Rectangle tableViewAllocation = viewManager.getViewInfo(tableView.getElement()).getAllocation();
        for (int row = 0; row < grid.getDisplayRows(); row++) {
            for (int column = 0; column < grid.getDisplayColumns(); column++) {
                View cellView = (View) grid.get(row, column);
                // Empty grid slots have no view and are skipped.
                if (cellView == null) {
                    continue;
                }

                Rectangle cellBounds = getChildBounds(cellView, tableView, tableViewAllocation);
                CssLengthValue widthValue = getWidthValue(cellView);
                if (widthValue != null && widthValue.isPercent()) {
                    // A cell covering several slots is visited once per slot, but it measures the
                    // same bounds each time, so each write carries the same value.
                    setWidth(cellView.getElement(), cellBounds.width);
                }
            }
        }

        int width = 0;
        for (int row = 0; row < grid.getDisplayRows(); row++) {
            int rowWidth = 0;
            // The widths of this row's cells, minus their left and right margins, are summed:
            // cells 100 and 120 pixels wide with 2-pixel margins on each side give 96 + 116 = 212.
            Collection columnCells = TableCells.columnCells(grid, row);
            for (Iterator iterator = columnCells.iterator(); iterator.hasNext(); ) {
                CellView cellView = (CellView) iterator.next();
                Allocation margins = cellView.getBoxModel().getMargin();
                rowWidth += getChildBounds(cellView, tableView, tableViewAllocation).width - margins.left - margins.right;
            }
            // The table width is that of its widest row.
            width = Math.max(width, rowWidth);
        }

        CssLengthValue widthValue = getWidthValue(tableView);
        // Only a percentage width on the table is rewritten; fixed or absent widths are left
        // alone.
        if (widthValue != null && widthValue.isPercent()) {
            setWidth(tableView.getElement(), width);
        }
    }

    private void setWidth(Element element, int width) {
        MutableAttributeSet attributeSet = AttributeSetCopier.withAttribute(CSS.Attribute.WIDTH, width + "px");
        documentModifier.setElementAttributes(element, attributeSet, ViewUtils.WIDTH_ATTRIBUTES);
    }

    private static CssLengthValue getWidthValue(View view) {
        // A null result is treated by callers as no width, and the element is left unchanged.
        return CssLengthValue.parse(view.getAttributes().getAttribute(CSS.Attribute.WIDTH));
    }

    /**
     * Updates the heights of the cells and optionally the table if they are set as percentages to become pixel sizes.
     * Table widths are not changed.
     */
    public final void updateHeights() {
        Rectangle tableViewAllocation = viewManager.getViewInfo(tableView.getElement()).getAllocation();
        int tableHeight = 0;
        // Heights are summed down each column, whereas widths are summed across rows, so here the
        // outer loop runs over columns.
        for (int column = 0; column < grid.getDisplayColumns(); column++) {
            int columnHeight = 0;
            for (int row = 0; row < grid.getDisplayRows(); row++) {
                View cellView = (View) grid.get(row, column);
                if (cellView == null) {
                    continue;
                }

                Rectangle cellBounds = getChildBounds(cellView, tableView, tableViewAllocation);
                // Every non-null slot must be a FloatingFlowView, or the cast throws.
                BorderPainter boxModel = ((FloatingFlowView) cellView).getBoxModel();
                Allocation margins = boxModel.getMargin();
                // Margins are left out of the column total, but the px value written below uses
                // the full bounds height.
                columnHeight += cellBounds.height - margins.top - margins.bottom;
                CssLengthValue heightValue = CssLengthValue.parse(cellView.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
                if (heightValue != null && heightValue.isPercent()) {
                    MutableAttributeSet attributeSet = AttributeSetCopier.withAttribute(CSS.Attribute.HEIGHT, cellBounds.height + "px");
                    Element element = cellView.getElement();
                    documentModifier.setElementAttributes(element, attributeSet, ViewUtils.HEIGHT_ATTRIBUTES);
                }
            }
            // The table height is that of its tallest column.
            tableHeight = Math.max(tableHeight, columnHeight);
        }

        CssLengthValue heightValue = CssLengthValue.parse(tableView.getAttributes().getAttribute(CSS.Attribute.HEIGHT));
        if (heightValue != null && heightValue.isPercent()) {
            MutableAttributeSet attributeSet = AttributeSetCopier.withAttribute(CSS.Attribute.HEIGHT, tableHeight + "px");
            documentModifier.setElementAttributes(tableView.getElement(), attributeSet, ViewUtils.HEIGHT_ATTRIBUTES);
        }
    }

    private Rectangle getChildBounds(View child, View viewBelow, Rectangle viewBelowAllocation) {
        // Narrows a copy of the table allocation to the child's parent and then to the child, and
        // returns a new Rectangle that the caller owns. The child's parent must be a direct child
        // of viewBelow for the indices to match.
        Rectangle childBounds = new Rectangle(viewBelowAllocation.getBounds());
        View childParent = child.getParent();
        Shape childParentBounds = viewBelow.getChildAllocation(viewManager.getViewIndexInParent(childParent), childBounds);
        Shape childBoundsRoot = childParent.getChildAllocation(viewManager.getViewIndexInParent(child), childParentBounds);
        return new Rectangle(childBoundsRoot.getBounds());
    }

}
