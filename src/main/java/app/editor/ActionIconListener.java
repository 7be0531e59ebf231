/*
 * Swaps an action's small icon on text direction updates. The event's extra object is matched
 * against the keys of a list of key/icon pairs, and the icon of a matching pair is put on the
 * action.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

public final class ActionIconListener implements EventListener {
  private final List<Pair<?, Icon>> iconsByKey;
  private final LorvoriaAction action;

  public ActionIconListener(LorvoriaAction action, List<Pair<?, Icon>> iconsByKey) {
    this.action = action;
    this.iconsByKey = iconsByKey;
  }

  @Override
  public final void raiseEvent(TextEvent event) {
    if (event.getActionCommand() == TextEvent.TEXT_DIRECTION_UPDATE) {
      for (final Pair<?, Icon> entry : iconsByKey) {
        // Every matching pair is applied in list order, so when a key appears twice the later
        // pair's icon is the one that stays.
        if (entry.first.equals(event.getExtraObject())) {
          action.putValue(Action.SMALL_ICON, entry.second);
        }
      }
    }
  }
}
