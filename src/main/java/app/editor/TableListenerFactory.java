/*
 * Turns table commands into ThunkAction tasks. createTask chooses the work by the event's action
 * command and returns null for anything else. The listener posts a non-null task and marks the
 * event handled, so commands createTask declines pass on to other listeners. The pane, document,
 * modifier and owner are looked up once per event and captured by the task. The caret and dialog
 * input are read inside the task when it runs. The one exception is the delete row and delete
 * column commands, which take their cells when the command comes.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.context.EditorContext;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.Element;

/**
 * Inserts tables and edits them: rows, columns and cells, merge and split, the properties
 * dialogs, autofit, and deleting the table.
 */
public final class TableListenerFactory {

    /**
     * Static factory only.
     */
    private TableListenerFactory() {
    }

    /**
     * Every event goes through createTask, including commands that are not about tables.
     */
    public static EventListener createListener(final EditorContext editor, final EditorController controller) {
        return new EventListener() {
            @Override
            public final void raiseEvent(final TextEvent event) {
                // A null task leaves the event unhandled: the command is not a table command, or
                // the grid gave no size.
                final ThunkAction task = createTask(editor, controller, event);
                if (task != null) {
                    editor.post(task);
                    event.setHandled(true);
                }
            }
        };
    }

    /** The work of a table command, or null for any other command. */
    static ThunkAction createTask(final EditorContext editor, final EditorController controller, final TextEvent event) {
        // Looked up anew for every event, so a task works on the pane and document that were
        // current when its command came.
        final Editor owner = editor.getOwner();
        final EditLivePane pane = editor.getEditor();
        final OperationDocumentModifier modifier = editor.getModifier();
        final EditorDocument document = pane.getLorvoriaDocument();
        switch (event.getActionCommand()) {
        case TextEvent.INSERT_TABLE_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // The table is inserted from the dialog's action listener, using the
                    // attributes the dialog holds at that moment, rather than after setVisible
                    // returns.
                    final InsertTableDialog dialog = new InsertTableDialog(pane, controller, document);
                    dialog.addImageListener(new ActionListener() {
                        @Override
                        public final void actionPerformed(final ActionEvent e) {
                            TableUtils.insertTable(controller, pane, dialog.getAttributes());
                        }
                    });
                    dialog.setVisible(true);
                }
            };
        case TextEvent.INSERT_TABLE_WIZARD_ACTION:
            // The grid of the insert table menu gives the columns as the width and the rows as
            // the height, and no table width.
            for (final Dimension size : TypeCasts.castOrEmpty(event.getExtraObject(), Dimension.class)) {
                // Returns from the first value castOrEmpty yields. When the extra object is not a
                // Dimension, nothing is yielded and the case falls to the null below.
                return new ThunkAction() {
                    @Override
                    public final void run() {
                        final Map<Object, Object> table = new HashMap<Object, Object>();
                        // The values are strings. A pick 3 cells wide and 4 high gives rowcount
                        // "4" and colcount "3".
                        table.put("rowcount", Integer.toString(size.height));
                        table.put("colcount", Integer.toString(size.width));
                        table.put("width", "-1");
                        table.put("widthtype", "0");
                        TableUtils.insertTable(controller, pane, table);
                    }
                };
            }
            // No size came with the event, so there is no task and the event stays unhandled.
            return null;
        case TextEvent.INSERT_COLUMN_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // Position 1 and count 1: the same arguments the row and column dialog passes
                    // for one column at position 1.
                    TableColumnOps.insertColumn(modifier, owner, 1, 1);
                }
            };
        case TextEvent.INSERT_ROW_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // The row counterpart of the single column insert, with the same position 1
                    // and count 1, run through the operation manager.
                    TableEdits.performOperation(modifier.getOperationManager(), pane, document, 1, 1);
                }
            };
        case TextEvent.INSERT_ROW_COLUMN_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    final RowColumnDialog dialog = new RowColumnDialog(pane);
                    dialog.setVisible(true);
                    // Any result but 0 inserts nothing, and the task ends without touching the
                    // document.
                    if (dialog.getResult() != 0) {
                        return;
                    }
                    // Axis 0 is rows, 1 columns; position 1 is below or after the caret's cell.
                    if (dialog.getAxis() == 0) {
                        TableEdits.performOperation(modifier.getOperationManager(), pane, document,
                                dialog.getPosition(), dialog.getCount());
                    } else {
                        TableColumnOps.insertColumn(modifier, owner, dialog.getPosition(), dialog.getCount());
                    }
                }
            };
        case TextEvent.INSERT_CELL_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    TableCells.insertCell(modifier, pane);
                }
            };
        case TextEvent.DELETE_CELL_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    TableCells.deleteCell(pane, document, modifier);
                }
            };
        case TextEvent.DELETE_ROW_ACTION:
            // selectedCells runs here, when the command comes, not when the task runs. A selection
            // change in between leaves the rows to delete unchanged.
            return TableEdits.createRangeTask(selectedCells(pane), modifier, owner);
        case TextEvent.DELETE_COLUMN_ACTION:
            // As with rows, the cells are taken now; columns go through createCellTask with the
            // pane rather than the owner.
            return TableEdits.createCellTask(selectedCells(pane), modifier, pane);
        case TextEvent.DELETE_TABLE_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // The table is found from the character element at the caret, read when the
                    // task runs.
                    TableUtils.removeTable(modifier, document.getCharacterElement(pane.getCaretPosition()));
                }
            };
        case TextEvent.MERGE_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    CellMerger.mergeCells(modifier.getOperationManager(), modifier, owner);
                }
            };
        case TextEvent.SPLIT_ACTION:
            // No dialog asks how to split: the cell is split in two, horizontally, the
            // splitter's default.
            return new ThunkAction() {
                @Override
                public final void run() {
                    new TableCellSplitter().splitCell(modifier, pane, 2, true);
                }
            };
        case TextEvent.CELL_PROPERTIES_ACTION:
            // TableEditor builds this task itself; the other properties commands are wrapped here.
            return TableEditor.createDialogAction(owner, pane, controller, modifier);
        case TextEvent.ROW_PROPERTIES_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    TableEditor.showCellPropertiesDialog(pane, document, controller, modifier);
                }
            };
        case TextEvent.COLUMN_PROPERTIES_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    TableEditor.showColumnPropertiesDialog(pane, document, controller, modifier);
                }
            };
        case TextEvent.TABLE_PROPERTIES_ACTION:
            return new ThunkAction() {
                @Override
                public final void run() {
                    TableEditor.createTableDialog(controller, owner, pane, modifier);
                }
            };
        case TextEvent.TABLE_AUTOFIT:
            return new ThunkAction() {
                @Override
                public final void run() {
                    // Autofit works on the pane's current table through the modifier, when the
                    // task runs.
                    TableAutofit.autofit(pane, modifier);
                }
            };
        default:
            // Null marks the command as not a table command.
            return null;
        }
    }

    /** The selected cells, or the elements the caret covers; read when the command comes. */
    private static Collection<Element> selectedCells(final EditLivePane pane) {
        // Copied into a new list, so later changes to the caret's selection do not change the
        // cells a delete task was given.
        return new ArrayList<Element>(pane.getLorvoriaCaret().getSelectedElements());
    }
}
