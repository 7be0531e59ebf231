/*
 * Adjusts the editor selection around table structures so a comment can be anchored to it, and
 * reports whether a usable selection resulted. adjustSelection reads the selected cells and
 * elements from the selection manager and picks one of three cases: element selection without a
 * table, a selected table, or selected cells. It then moves the pane's selection start and end and
 * checks the result. When nothing usable is left, it falls back to selecting the word at the
 * caret.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.selection.SelectionManager;

import java.util.List;

import javax.swing.text.Element;

public final class TableSelectionHelper {


    // Instance variables
    private LorvoriaEditorPane editorPane;
    private final TableManager tableManager;
    private final SelectionManager selectionManager;
    private final EditorActions editorActions;

    public TableSelectionHelper(LorvoriaEditorPane editorPane, TableManager tableManager, SelectionManager selectionManager, EditorActions editorActions) {
        this.editorPane = editorPane;
        this.tableManager = tableManager;
        this.editorActions = editorActions;
        this.selectionManager = selectionManager;
    }

    /**
     * Returns false only for newline-only text or when no range remains after the word fallback;
     * any other outcome returns true.
     */
    final boolean adjustSelection() {
        boolean isValid = false;
        List<Element> cells = selectionManager.getSelectedCells();

        List<Element> elements = selectionManager.getSelectedElements();
        Element table = null;
        for (Element elem: elements) {
            if ("table".equals(elem.getName())) {
                table = elem;
                break;
            }
        }

        if (selectionManager.isElementSelectionMode() && table == null) {
            if (!elements.isEmpty()) {
                Element elem = elements.get(0);
                // a table row is selected
                if (tableManager.isATableRow(elem)) {
                    Element firstCell = elem.getElement(0);

                    // the row's first element must be a table cell
                    if (firstCell != null && tableManager.isATableCell(firstCell)) {
                        // A one-character selection over a row collapses to the first cell's start
                        // and is marked invalid, which sends it to the word fallback below.
                        if (editorPane.getSelectionStart() + 1 == editorPane.getSelectionEnd()) {
                            isValid = false;
                            editorPane.setSelectionStart(firstCell.getStartOffset()); // this and below line collapse
                            editorPane.setSelectionEnd(firstCell.getStartOffset());   // the selection to the cell start
                        }
                        else {
                            isValid = true;
                            editorPane.setSelectionStart(firstCell.getStartOffset());
                            // Otherwise the first cell's content is selected; the -1 leaves out
                            // its final offset so the next cell is not touched.
                            editorPane.setSelectionEnd(firstCell.getEndOffset() - 1);
                            isValid = !isCaretCollapsed();
                        }
                    }
                } else {
                    Element row = elem;
                    // Any other element widens the selection to cover it. Example: an element at
                    // offsets 10–12 with selection 10–12 keeps start 10 and gets end 11, and it is
                    // valid because exactly one character is selected.
                    if (editorPane.getSelectionStart() > row.getStartOffset()) {
                        editorPane.setSelectionStart(row.getStartOffset());
                    }
                    if (editorPane.getSelectionEnd() - 1 < row.getEndOffset()) {
                        editorPane.setSelectionEnd(row.getEndOffset()  - 1);
                    }
                    isValid = editorPane.getSelectionStart() + 1 == editorPane.getSelectionEnd();
                }
            }
        } else if (table != null) {
            isValid = true;
            // extend the selection over the whole table
            int start = table.getStartOffset();
            // The selection is only widened to the table's bounds, never narrowed.
            if (editorPane.getSelectionStart() > start) {
                editorPane.setSelectionStart(start);
            }
            int end = table.getEndOffset();
            if (editorPane.getSelectionEnd() < end) {
                editorPane.setSelectionEnd(end);
            }
        } else if (!cells.isEmpty()) {
            final Element cell = cells.get(0);
            editorPane.setSelectionStart(cell.getStartOffset());
            editorPane.setSelectionEnd(cell.getEndOffset() - 1); //don't select the next cell
            isValid = !isCaretCollapsed();
        }
        // reject a selection that consists only of new lines
        if (isValid) {
            String text = editorPane.getSelectedText();
            while (text.startsWith("\n")) {
                text = text.substring(1);
            }
            if (text.isEmpty()) {
                return false;
            }
        } else if (isCaretCollapsed()) {
            // if there is no table selection and no selection, select word at cursor
            editorActions.selectWordAtCursor();
            // continue only when selection has been made
            if (isCaretCollapsed()) {
                return false;
            }
        }
        return true;
    }

    private boolean isCaretCollapsed() {
        if (editorPane.getSelectionStart() == editorPane.getSelectionEnd()) {
            return true;
        }
        return false;
    }

}
