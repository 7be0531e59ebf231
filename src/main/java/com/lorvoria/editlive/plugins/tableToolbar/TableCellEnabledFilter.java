/*
 * Enables a toolbar action only when the selection begins inside a table cell. The constructor
 * sets that initial state once, from the element at the start of the selection, asking the
 * TableManager for an enclosing table cell.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.text.Element;

public final class TableCellEnabledFilter extends GenericEnabledFilter {

    private final TableManager tableManager;
    private final SelectionManager selectionManager;

    public TableCellEnabledFilter(SelectionManager selectionManager, TableManager tableManager)
    {
        super(TextEvent.IN_TABLE, TextEvent.NOT_IN_TABLE, false);
        this.selectionManager = selectionManager;
        this.tableManager = tableManager;

        final Element elementAtBeginningOfSelection = this.selectionManager.getElementAtBeginningOfSelection();

        // A null ancestor, meaning the selection starts outside any cell, leaves the filter
        // disabled.
        setEnabled(this.tableManager.getTableCellAncestor(elementAtBeginningOfSelection) != null);
    }
}
