/*
 * Scans the operations in a range for a RemoveOperation and, if one is found, sets changed. It
 * then turns undo off, records the text and selection, and broadcasts accept-all-changes before
 * the action runs. A finally block calls restore, which reapplies the recording and turns undo on
 * again even when the action throws. restore also clears changed, so each guarded call restores at
 * most once.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.operation.RemoveOperation;

import java.util.Collection;
import java.util.Iterator;

/**
 * Saves the editor state before running an action over a range that holds a remove operation,
 * and restores it afterwards.
 */
public final class RangeGuard {
    private final EditorController editor;
    private boolean changed;
    private NamedEntry savedState;

    public RangeGuard(EditorController editor) {
        this.editor = editor;
        changed = false;
    }

    public final <T> T runWithinRange(int startOffset, int endOffset, Thunk<T> action) {
        // marked as changed only when a remove operation lies in the range
        search:
        {
            Collection operationsInRange;
            // The labeled block lets the scan stop at the first RemoveOperation. When the iterator
            // runs out first, break search skips setting changed.
            if (!(operationsInRange = editor.getEditor().getOperationManager().getOperationsInRange(startOffset, endOffset)).isEmpty()) {
                Iterator iterator = operationsInRange.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break search;
                    }
                } while (!(iterator.next() instanceof RemoveOperation));
                changed = true;
            }
        }

        RangeGuard guard = this;
        if (changed) {
            guard.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.DISABLE_UNDO);
            Editor current = guard.editor.getEditor();
            // The state is recorded before all changes are accepted so that applyUndo can later
            // bring back the text as it was.
            guard.savedState = new NamedEntry(current.getText(), current.getSelection());
            guard.editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.ACCEPT_ALL_CHANGES_ACTION);
        }

        try {
            return action.get();
        } finally {
            restore();
        }
    }

    private void restore() {
        if (changed) {
            changed = false;
            editor.getEditor().applyUndo(savedState);
            editor.eventBroadcaster.broadcastSimpleEvent(TextEvent.ENABLE_UNDO);
        }
    }

}
