package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;

/**
 * Disables applyCellHeaders while several cells are selected (event 196, until 195), since a
 * header is picked from one cell. Header mode switches this check off with the raised event
 * "disableMutipleCellSelectionFilter" while the data cells are picked, and on again with
 * "enableMutipleCellSelectionFilter".
 */
final class ApplyHeadersEnabledFilter extends GenericEnabledFilter {

  private boolean checking = true;
  private boolean multipleCells;

  ApplyHeadersEnabledFilter() {
    // NO_TABLE_SELECTION_UPDATE marks a single cell and TABLE_SELECTION_UPDATE marks several.
    super(TextEvent.NO_TABLE_SELECTION_UPDATE, TextEvent.TABLE_SELECTION_UPDATE, true);
  }

  public void raiseEvent(TextEvent te) {
    if (te.isRaiseEventAction("disableMutipleCellSelectionFilter")) {
      checking = false;
    } else if (te.isRaiseEventAction("enableMutipleCellSelectionFilter")) {
      checking = true;
    } else if (te.getActionCommand() == _enableEvent || te.getActionCommand() == _disableEvent) {
      // Only the disable event means several cells are selected.
      multipleCells = te.getActionCommand() == _disableEvent;
    } else {
      // Other events leave the enabled state as it is.
      return;
    }
    // Disabled only while checking is on and several cells are selected.
    setEnabled(!checking || !multipleCells);
  }
}
