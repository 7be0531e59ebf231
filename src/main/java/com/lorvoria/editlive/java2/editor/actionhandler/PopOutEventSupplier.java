package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.TextEvent;

import app.editor.Thunk;

/**
 * The event the pop-out action raises: back to the browser view (5) while the editor is popped
 * out, out to the window view (4) otherwise.
 */
final class PopOutEventSupplier extends Thunk<Integer> {

    private final LorvoriaAction action;

    PopOutEventSupplier(LorvoriaAction action) {
        this.action = action;
    }

    @Override
    public Integer get() {
        // The toggle's selection is read at each call, so the event follows the current state and
        // not the state at construction.
        return action.isSelected() ? TextEvent.BROWSER_MODE : TextEvent.WINDOW_MODE;
    }
}
