/*
 * Updates the gridlines action's selected state and label when a gridlines event arrives, choosing
 * by the event's extra string.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.Action;

final class SelectedStateListener implements EventListener {
    private LorvoriaAction action;

    SelectedStateListener(LorvoriaAction action) {
        this.action = action;
    }

    @Override
    public final void raiseEvent(TextEvent event) {
      if (event.getActionCommand() == TextEvent.GRIDLINES_ACTION) {
        // The match is case-insensitive. Any other string, including null, deselects the action
        // and switches its name to resource string 226.
        if ("true".equalsIgnoreCase(event.getExtraString())) {
          action.setSelected(true);
          action.putValue(Action.NAME, ResourceStrings.getString(73));
        } else {
          action.setSelected(false);
          action.putValue(Action.NAME, ResourceStrings.getString(226));
        }
      }
    }
}
