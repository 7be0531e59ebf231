/*
 * Builds the menu actions for table editing from a string ID. Every ID except gridlines produces
 * an action that fires one table event through addEventFiringListener and carries the design view,
 * in-table and editable enabled filters. Gridlines is a toggle: it broadcasts the inverse of the
 * current option and relies on a listener to update its own label and selection. The chosen action
 * is mapped through CapsuleActions.ENTRY_FACTORY.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionManager;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public final class TableActionFactory extends MenuActionBase {

  public TableActionFactory(final ActionManager actionManager, final PlatformInfo context) {
    super(actionManager, context);
  }

  @Override
  public final Maybe<ActionEntry> create(final String actionID) {
    LorvoriaAction action = null;
    if ("gridlines".equals(actionID)) {
      // Gridlines is the one action with its own listener wiring and only the design-view filter.
      action = createGridlinesAction();
    } else if ("delcol".equals(actionID)) {
      action = new LorvoriaAction();
      // Names come from numbered resource strings, so the number passed here decides the label
      // shown.
      action.putValue(Action.NAME, ResourceStrings.getString(54));
      action.putValue(Action.SMALL_ICON, IconLibrary.getDeleteColumnIcon());
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
      // Each table branch wires its event first and then adds the design view, in-table and
      // editable filters, in that order.
      addEventFiringListener(action, TextEvent.DELETE_COLUMN_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("delrow".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(55));
      action.putValue(Action.SMALL_ICON, IconLibrary.getDeleteRowIcon());
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
      // Delete row and delete table differ from delete column only in name, icon, mnemonic and
      // event.
      addEventFiringListener(action, TextEvent.DELETE_ROW_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("deltable".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(1611));
      action.putValue(Action.SMALL_ICON, IconLibrary.getDeleteTableIcon());
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_T);
      addEventFiringListener(action, TextEvent.DELETE_TABLE_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("delcell".equals(actionID)) {
      // Delete cell has a mnemonic but no icon.
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(53));
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_L);
      addEventFiringListener(action, TextEvent.DELETE_CELL_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("inscell".equals(actionID)) {
      // Here the name is passed to the constructor instead of being put as Action.NAME.
      action = new LorvoriaAction(ResourceStrings.getString(89));
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
      addEventFiringListener(action, TextEvent.INSERT_CELL_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("insrowcol".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(91));
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
      addEventFiringListener(action, TextEvent.INSERT_ROW_COLUMN_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("insrow".equals(actionID)) {
      // Insert row and insert column have icons but no mnemonic.
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(291));
      action.putValue(Action.SMALL_ICON, IconLibrary.getInsertRowIcon());
      addEventFiringListener(action, TextEvent.INSERT_ROW_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("inscol".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(292));
      action.putValue(Action.SMALL_ICON, IconLibrary.getInsertColumnIcon());
      addEventFiringListener(action, TextEvent.INSERT_COLUMN_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("proptable".equals(actionID)) {
      action = new LorvoriaAction();
      // The four properties actions form their name by appending "..." to the resource string.
      action.putValue(Action.NAME, ResourceStrings.getString(240) + "...");
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_P);
      addEventFiringListener(action, TextEvent.TABLE_PROPERTIES_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("propcell".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(32) + "...");
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
      addEventFiringListener(action, TextEvent.CELL_PROPERTIES_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("proprow".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(871) + "...");
      // Row properties uses the same VK_R mnemonic as insert row and column.
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_R);
      addEventFiringListener(action, TextEvent.ROW_PROPERTIES_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    } else if ("propcol".equals(actionID)) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, ResourceStrings.getString(872) + "...");
      action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_N);
      addEventFiringListener(action, TextEvent.COLUMN_PROPERTIES_ACTION);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    }
    return Maybe.ofNullable(action).map(CapsuleActions.ENTRY_FACTORY);
  }

  private LorvoriaAction createGridlinesAction() {
    final EditorController _editor;
    // The editor is read while holding the _handler lock, and the click handler below reads it
    // under the same lock.
    synchronized (_handler) {
      _editor = _handler.getEditor();
    }

    // The current option value decides both the starting label (73 when set, 226 otherwise) and
    // the selected state. These match what SelectedStateListener applies later.
    boolean hideGridlines = _editor.optionsHolder.isEnabled();

    final LorvoriaAction action = new LorvoriaAction();
    action.putValue(Action.NAME, ResourceStrings.getString(hideGridlines ? 73 : 226));
    action.putValue(Action.SMALL_ICON, IconLibrary.getGridlinesIcon());
    action.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_G);
    action.setSelected(hideGridlines);

    // Unlike the table actions, it has no in-table or editable filter.
    action.addEnabledFilter(_designViewFilter);

    // A click broadcasts GRIDLINES_ACTION carrying the inverse of the option as "true" or "false".
    // The action does not change its own state here.
    action.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent e) {
        final EditorController editor;
        synchronized (_handler) {
          editor = _handler.getEditor();
        }
        // Example: with the option enabled, the event carries "false", and a listener that handles
        // it, such as the one registered below, deselects the action and sets label 226.
        editor.eventBroadcaster.broadcastEvent(EventFactory.create(TextEvent.GRIDLINES_ACTION,
                String.valueOf(!(editor.optionsHolder.isEnabled()))));
      }
    });

    // Registered with _handler so that gridlines events update this action's selected state and
    // name.
    final SelectedStateListener listener = new SelectedStateListener(action);
    _handler.addListener(listener);

    return action;
  }
}
