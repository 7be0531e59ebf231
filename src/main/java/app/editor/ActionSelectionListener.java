/*
 * Drives an action's selected flag from editor events in one of two modes. With negating commands,
 * the tracked command selects and a negating one deselects. Without them, the tracked command sets
 * selection to whether the event's extra object equals an expected value. Any other event leaves
 * the flag as it is.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Sets the selection state of an action when its action command is raised, and clears it when one
 * of the negating action commands is raised.
 */
public final class ActionSelectionListener implements EventListener {
  private final LorvoriaAction action;
  private final int actionCommand;
  private final int[] actionCommands;
  /**
   * Only read when actionCommands is null. The int-array constructor leaves it null, and the
   * short-circuit in raiseEvent never reaches it in that mode.
   */
  private Object expectedValue;

  public ActionSelectionListener(LorvoriaAction action, int actionCommand,
      int negateActionCommand) {
    this(action, actionCommand, new int[] {negateActionCommand});
  }

  public ActionSelectionListener(LorvoriaAction action, int actionCommand) {
    this.action = action;
    this.actionCommand = actionCommand;
    actionCommands = null;
    // Example: a later event carrying the string "true" selects the action. Any other extra
    // object, including null, deselects it.
    expectedValue = "true";
  }

  public ActionSelectionListener(LorvoriaAction action, int actionCommand,
      int[] negateActionCommands) {
    this.action = action;
    this.actionCommand = actionCommand;
    actionCommands = negateActionCommands;
  }

  public ActionSelectionListener(LorvoriaAction action, Object expectedValue) {
    this.action = action;
    // Fixed to text direction updates, so the action is selected only while the updated direction
    // value equals expectedValue.
    actionCommand = TextEvent.TEXT_DIRECTION_UPDATE;
    actionCommands = null;
    this.expectedValue = expectedValue;
  }

  @Override
  public final void raiseEvent(TextEvent event) {
    if (event.getActionCommand() == actionCommand) {
      action.setSelected(null != actionCommands
          || expectedValue.equals(event.getExtraObject()));
      return;
    }

    if (null != actionCommands) {
      for (final int otherAction : actionCommands) {
        if (otherAction == event.getActionCommand()) {
          action.setSelected(false);
          return;
        }
      }
    }
  }
}
