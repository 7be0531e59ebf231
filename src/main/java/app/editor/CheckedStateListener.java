package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.ComponentOrientation;

/**
 * Keeps an action's check mark in step with the editor: checked by one event and cleared by
 * others, set from an event's "true" or "false", or checked while the text direction event (350)
 * names a given orientation.
 */
public final class CheckedStateListener implements EventListener {

    private static final int DIRECTION_EVENT = TextEvent.TEXT_DIRECTION_UPDATE;

    private final LorvoriaAction action;
    private final int checkEvent;
    private final int[] clearEvents;
    private final boolean fromValue;
    private final ComponentOrientation orientation;

    /** Checked when the event carries "true", cleared when it carries anything else. */
    public CheckedStateListener(LorvoriaAction action, int event) {
        // The event's extra string, not the event alone, sets the mark.
        this(action, event, new int[0], true, null);
    }

    public CheckedStateListener(LorvoriaAction action, int checkEvent, int clearEvent) {
        // One event checks the action, the other clears it.
        this(action, checkEvent, new int[]{clearEvent}, false, null);
    }

    public CheckedStateListener(LorvoriaAction action, int checkEvent, int[] clearEvents) {
        this(action, checkEvent, clearEvents, false, null);
    }

    public CheckedStateListener(LorvoriaAction action, ComponentOrientation orientation) {
        // Listens to the direction event only; the mark follows whether that event names this
        // orientation.
        this(action, DIRECTION_EVENT, new int[0], false, orientation);
    }

    private CheckedStateListener(LorvoriaAction action, int checkEvent, int[] clearEvents, boolean fromValue,
                                 ComponentOrientation orientation) {
        this.action = action;
        this.checkEvent = checkEvent;
        this.clearEvents = clearEvents;
        this.fromValue = fromValue;
        this.orientation = orientation;
    }

    @Override
    public void raiseEvent(TextEvent event) {
        int command = event.getActionCommand();
        if (command == checkEvent) {
            // Orientation takes precedence over fromValue; no public constructor sets both.
            if (orientation != null) {
                action.setSelected(orientation.equals(event.getExtraObject()));
            } else if (fromValue) {
                // Any string other than "true" in any case, or no string at all, clears the mark.
                action.setSelected("true".equalsIgnoreCase(event.getExtraString()));
            } else {
                action.setSelected(true);
            }
            // The check event is tested before the clear events, so an event in both lists checks
            // the action.
            return;
        }
        // An event in neither list leaves the mark as it is.
        for (int clearEvent : clearEvents) {
            if (command == clearEvent) {
                action.setSelected(false);
                return;
            }
        }
    }
}
