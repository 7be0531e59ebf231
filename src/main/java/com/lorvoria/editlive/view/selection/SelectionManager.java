package com.lorvoria.editlive.view.selection;

import java.util.Collection;
import java.util.List;

import javax.swing.text.Caret;
import javax.swing.text.Element;

/**
 * Exposes the caret and the current selection, either as plain text positions or as whole elements
 * and table cells.
 */
public interface SelectionManager {
    Caret getCaret();

    boolean isElementSelectionMode();

    Element getElementAtBeginningOfSelection();

    /**
     * @return list of table cell elements that the user has selected.
     */
    List<Element> getSelectedCells();

    /**
     * @return list of the elements selected by the user, first to last.
     */
    List<Element> getSelectedElements();

    /**
     * Returns all the table cell elements that are beneath the current cursor position.
     *
     * @return a <code>Collection</code> of table cell <code>Element</code>
     */
    Collection<Element> getCellsAtCursor();
}
