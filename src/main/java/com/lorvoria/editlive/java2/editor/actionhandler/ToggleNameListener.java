package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import app.editor.ResourceStrings;

import javax.swing.Action;

/**
 * Renames a toggle action as its state changes: the event carries "true" or "false", and the
 * action takes the label of that state.
 */
final class ToggleNameListener implements EventListener {

    private final int eventId;
    private final int trueNameKey;
    private final int falseNameKey;
    private final LorvoriaAction action;

    ToggleNameListener(int eventId, int trueNameKey, int falseNameKey, LorvoriaAction action) {
        this.eventId = eventId;
        this.trueNameKey = trueNameKey;
        this.falseNameKey = falseNameKey;
        this.action = action;
    }

    @Override
    public void raiseEvent(TextEvent event) {
        // Events with any other command are ignored, so the listener can receive every event and
        // react only to its own.
        if (event.getActionCommand() == eventId) {
            // equalsIgnoreCase on the literal also accepts "TRUE" or "True". Any other extra
            // string, including null, selects the false label.
            boolean on = "true".equalsIgnoreCase(event.getExtraString());
            action.putValue(Action.NAME, ResourceStrings.getString(on ? trueNameKey : falseNameKey));
        }
    }
}
