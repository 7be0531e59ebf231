/*
 * Acts only on the "clearCellHeaders" action event. For each cell at the cursor that has an id,
 * every cell of that cell's table is rewritten so its comma-separated headers list no longer names
 * that id. The cell's own id and headers are then dropped, all edits going through the
 * DocumentModifier. Afterwards focus returns to the text pane and an UPDATE_STATE event is
 * broadcast.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.model.table.LorvoriaTableModel;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.EventBroadcaster;
import com.lorvoria.editlive.view.selection.SelectionManager;

import app.editor.FixedLists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Removes the id and headers attributes from all cells at the cursor, and removes the ids of those
 * cells from the headers attributes of the other cells in their table
 */
public final class ClearCellHeadersListener implements EventListener
{
    private final JTextPane textPane;
    private final DocumentModifier documentModifier;
    private final SelectionManager selectionManager;
    private final TableManager tableManager;
    private final EventBroadcaster eventBroadcaster;

    public ClearCellHeadersListener(JTextPane textPane,
                                    EventBroadcaster eventBroadcaster,
                                    TableManager tableManager,
                                    SelectionManager selectionManager,
                                    DocumentModifier documentModifier)
    {
        this.textPane = textPane;
        this.selectionManager = selectionManager;
        this.documentModifier = documentModifier;
        this.eventBroadcaster = eventBroadcaster;
        this.tableManager = tableManager;

        // The listener subscribes itself, so it receives events from construction onward without a
        // separate registration step.
        this.eventBroadcaster.registerBeanEditorListener(this);
    }

    public final void raiseEvent(final TextEvent event)
    {
        if (event.isRaiseEventAction("clearCellHeaders")) {
            // The event is flagged handled even when no cell is at the cursor and nothing changes.
            event.setHandled(true);

            for (Element cell : selectionManager.getCellsAtCursor()) {
                if (cell.getAttributes().isDefined(HTML.Attribute.ID)) {
                    // The id is read before the cell's attributes are cleared at the end of this
                    // iteration, because it is needed to match entries in the other cells'
                    // headers.
                    final String cellIdStr = (String) cell.getAttributes().getAttribute(HTML.Attribute.ID);
                    LorvoriaTableModel tableModel = tableManager.getTableModel(cell);
                    for (int row = 0; row < tableModel.getDisplayRows(); row++) {
                        for (int col = 0; col < tableModel.getDisplayColumns(); col++) {
                            // Positions with no element are skipped by the null check below.
                            final Element elem = tableModel.getElement(row, col);
                            if (elem != null && elem.getAttributes().isDefined("headers")) {
                                // Entries are matched as exact strings with no trimming: with id
                                // b, "a,b,c" becomes "a,c", but an entry " b" with a space would
                                // be kept.
                                final List headersIds = Arrays.asList(((String) elem.getAttributes().getAttribute(
                                        "headers")).split(","));
                                final StringBuffer withoutCurrentCell = new StringBuffer();
                                for (Iterator i = headersIds.iterator(); i.hasNext();) {
                                    String headersId = (String) i.next();
                                    if (!headersId.equals(cellIdStr)) {
                                        withoutCurrentCell.append(headersId).append(',');
                                    }
                                }
                                if (withoutCurrentCell.length() > 0) {
                                    // Drops the trailing comma; when every entry was removed the
                                    // buffer is empty and nothing is deleted.
                                    withoutCurrentCell.deleteCharAt(withoutCurrentCell.length() - 1);
                                }
                                final String headers = withoutCurrentCell.toString();
                                final MutableAttributeSet attributes = new SimpleAttributeSet();
                                // If the cleared id was the only entry, for example "b" with id b,
                                // no headers value is put in the set instead of an empty string.
                                if (!headers.isEmpty()) {
                                    attributes.addAttribute("headers", headers);
                                }
                                // Runs for every cell that has headers, including those whose list
                                // never named the id.
                                documentModifier
                                        .setElementAttributes(elem, attributes, Collections.singleton("headers"));
                            }
                        }
                    }
                }

                // This runs for every cell at the cursor, even one without an id, so a cell
                // carrying only headers loses that attribute too.
                documentModifier.setElementAttributes(
                        cell,
                        new SimpleAttributeSet(),
                        FixedLists.listOf(HTML.Attribute.ID, "headers")
                );
            }

            textPane.requestFocus();
            // Broadcast after the edits so listeners see the changed attributes.
            eventBroadcaster.broadcastSimpleEvent(TextEvent.UPDATE_STATE);
        }
    }
}
