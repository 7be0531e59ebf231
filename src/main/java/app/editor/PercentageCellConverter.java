/*
 * Rewrites the width of a table element and the sizes of its cells as percentages of the sizes
 * currently laid out on screen. applyCellSizes first sums each grid row's cell widths and each
 * grid column's cell heights, then writes each cell's share of those totals through the
 * DocumentModifier. The grid, totals and view info are kept in fields, so getViewBounds only works
 * during or after applyCellSizes.
 */
package app.editor;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.view.ViewInfo;
import com.lorvoria.editlive.view.ViewManager;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Converts cell sizes to percentage sizes.
 */
public final class PercentageCellConverter {

    private final Element element;
    private final ViewManager viewManager;
    private final DocumentModifier documentModifier;

    private ViewInfo viewInfo;
    /**
     * Summed cell heights per grid column and summed cell widths per grid row; these are the 100%
     * bases for the second pass of applyCellSizes.
     */
    private int[] columnHeights;
    private int[] rowWidths;
    private ViewTable grid;

    /**
     * @param element the table element
     */
    public PercentageCellConverter(Element element, DocumentModifier documentModifier, ViewManager viewManager) {
        this.element = element;
        this.documentModifier = documentModifier;
        this.viewManager = viewManager;
    }

    /**
     * Sets the cell sizes of the table for percentage mode.
     * Table heights are not set in percentage mode.
     */
    public final void applyCellSizes() {
        Element table = element;
        Element tableBody = table.getParentElement();

        ViewInfo tableBodyViewInfo = viewManager.getViewInfo(tableBody);
        viewInfo = viewManager.getViewInfo(table);
        // The element's width is measured against the inside width of its parent's view, not the
        // parent's outer allocation.
        setPercentAttribute(table, viewInfo.getAllocation().width, tableBodyViewInfo.getInsideAllocation().width, CSS.Attribute.WIDTH, ViewUtils.WIDTH_ATTRIBUTES);
        // Passes an empty attribute set with the height reset list, so the element gets no new
        // height value.
        documentModifier.setElementAttributes(table, new AttributeSetImpl(), ViewUtils.HEIGHT_ATTRIBUTES);

        grid = new ViewTable(viewInfo.getView());
        columnHeights = new int[grid.getDisplayColumns()];
        rowWidths = new int[grid.getDisplayRows()];

        // Holds, per column, the view seen in the row above, so a cell spanning several rows adds
        // its height to that column only once.
        View[] rowViews = new View[grid.getDisplayColumns()];
        for (int row = 0; row < grid.getDisplayRows(); row++) {
            View lastRowView = null;
            for (int column = 0; column < grid.getDisplayColumns(); column++) {
                View currentRowView = (View) grid.get(row, column);
                if (currentRowView instanceof CellView) {
                    Rectangle viewBounds = getViewBounds(currentRowView);
                    // A cell spanning columns fills neighbouring slots with the same view, so it
                    // is counted only where it first appears: a 200-pixel cell covering columns 0
                    // and 1 adds 200, not 400.
                    if (currentRowView != lastRowView) {
                        rowWidths[row] += viewBounds.width;
                    }
                    if (currentRowView != rowViews[column]) {
                        columnHeights[column] += viewBounds.height;
                    }
                }
                lastRowView = currentRowView;
                rowViews[column] = currentRowView;
            }
        }

        for (int row = 0; row < grid.getDisplayRows(); row++) {
            for (int column = 0; column < grid.getDisplayColumns(); column++) {
                View cellView = (View) grid.get(row, column);
                Element cellElement = cellView.getElement();
                if (!ElementUtils.isCellElement(cellElement)) {
                    continue;
                }
                Rectangle viewBounds = getViewBounds(cellView);
                // Only sizes the cell already declares are rewritten; height is a share of the
                // column total, width a share of the row total.
                setSizeAttributeIfPresent(columnHeights[column], CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, ViewUtils.HEIGHT_ATTRIBUTES, cellElement, viewBounds.height);
                setSizeAttributeIfPresent(rowWidths[row], CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, ViewUtils.WIDTH_ATTRIBUTES, cellElement, viewBounds.width);
            }
        }
    }

    /**
     * Sets the size attribute of the table cell as a percentage if the cell has one of the given size attributes.
     */
    private void setSizeAttributeIfPresent(int parentSize, Object cssAttribute, Object htmlAttribute, List htmlAttributeResetList, Element element, int size) {
        if (ElementUtils.hasAnyAttribute(element, cssAttribute, htmlAttribute)) {
            setPercentAttribute(element, size, parentSize, cssAttribute, htmlAttributeResetList);
        }
    }

    private Rectangle getViewBounds(View view) {
        Rectangle rootAllocation = viewInfo.getAllocation();
        // Narrows a copy of the table view's allocation to the cell's parent and then to the cell.
        // This assumes the cell's parent is a direct child of the table view.
        Rectangle viewBounds = new Rectangle(rootAllocation.getBounds());
        View parent = view.getParent();
        int parentIndex = viewManager.getViewIndexInParent(parent);
        Shape childAllocation = viewInfo.getView().getChildAllocation(parentIndex, viewBounds);
        return parent.getChildAllocation(viewManager.getViewIndexInParent(view), childAllocation).getBounds();
    }

    private void setPercentAttribute(Element element, int size, int parentSize, Object cssAttribute, List htmlAttributeResetList) {
        String sizePercentString;

        // A zero parent size would divide by zero, so null is passed as the value instead.
        if ((double) parentSize == 0.0D) {
            sizePercentString = null;
        } else {
            // Rounds to the nearest whole percent: 150 of 600 pixels gives 25%, and 200 of 600
            // gives 33%.
            int percent = (int) Math.round((double) size / ((double) parentSize) * 100.0D);
            sizePercentString = percent + "%";
        }
        MutableAttributeSet heightAttrSet = AttributeSetCopier.withAttribute(cssAttribute, sizePercentString);
        documentModifier.setElementAttributes(element, heightAttrSet, htmlAttributeResetList);
    }

}
