/*
 * Decides whether a header-related action is enabled: a request to enable holds only when at least
 * one cell at the cursor carries a headers or id attribute, while a request to disable passes
 * straight to the base filter.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.view.selection.SelectionManager;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class CellHeaderEnabledFilter extends GenericEnabledFilter
{
    private final SelectionManager selectionManager;

    public CellHeaderEnabledFilter(SelectionManager selectionManager)
    {
        super(TextEvent.IN_TABLE, TextEvent.NOT_IN_TABLE, true);
        this.selectionManager = selectionManager;
    }

    public final void setEnabled(boolean enabled)
    {
        if (enabled) {
            // With no cells at the cursor the loop never runs, so an enable request ends as
            // disabled.
            enabled = false;
            for (Element cell : this.selectionManager.getCellsAtCursor()) {
                if (cell.getAttributes().isDefined("headers") ||
                        cell.getAttributes().isDefined(HTML.Attribute.ID)) {
                    enabled = true;
                    break;
                }
            }
        }
        super.setEnabled(enabled);
    }

    public final boolean equals(Object o)
    {
        // Any two instances compare equal, whatever selection managers they hold.
        return o instanceof CellHeaderEnabledFilter;
    }
}
