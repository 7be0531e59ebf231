package com.lorvoria.editlive.java2.editor;

import app.editor.Pair;
import app.editor.EditorEventBroadcaster;
import app.editor.CaretParagraphEdgeAction;
import app.editor.CaretSelectAction;
import app.editor.CaretSyncAction;

import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.text.JTextComponent;

/**
 * Wraps the action map of a text component and binds editor actions into it.
 */

public final class EditorActionMap {

  /**
   * @param c the component whose action map is used
   * @param broadcaster passed to the factory actions
   * @return an instance
   */
  public static EditorActionMap forComponent(final JTextComponent c,
      final EditorEventBroadcaster broadcaster) {
    // Wraps the component's own ActionMap, so every put changes the live map.
    return new EditorActionMap(c.getActionMap(), broadcaster);
  }

  /**
   * @param map the action map to wrap
   * @param broadcaster passed to the factory actions
   */
  private EditorActionMap(final ActionMap map,
      final EditorEventBroadcaster broadcaster) {
    this.actionMap = map;
    this.actionFactory = broadcaster;
  }

  /**
   * Puts an action into the action map.
   * 
   * @param key the key
   * @param value the value
   */
  public final void put(final Object key, final Action value) {
    actionMap.put(key, value);
  }

  /**
   * @param name the action name
   */
  public final Action get(final String name) {
    return actionMap.get(name);
  }

  /**
   * @param actionNames the list of action names to read and bind out to the
   *          tool implementation
   */
  public final void bindActions(final String... actionNames) {
    for (String actionName : actionNames) {
      final Action action = get(actionName);
      if (action != null) {
        // Names with no existing action are skipped silently.
        bindAction(actionName, action, false);
      }
    }
  }

  /**
   * @param actionNames just like bindActions but caret driven
   */
  public final void bindActionsReplacing(final String... actionNames) {
    for (String actionName : actionNames) {
      final Action action = get(actionName);
      if (action != null) {
        // Same as bindActions, but the wrapping CaretSyncAction is marked caret driven.
        bindAction(actionName, action, true);
      }
    }
  }

  /**
   * Binds a number of actions from the factory
   * 
   * @param names pairs of action name and event id
   */
  public final void bindFactoryActions(final List<Pair<String, Integer>> names) {
    for (final Pair<String, Integer> next : names) {
      final String name = next.first;
      final int eventId = next.second;
      // Each pair gives an action name and its event id; the broadcaster receives both when
      // the action runs.
      put(name, new BroadcastTextAction(actionFactory, name,
          eventId));
    }
  }

  /**
   * @param name
   * @param value
   * @param exclusive a singular selection
   */
  public final void bindValueAction(final String name, final int value,
      final boolean exclusive) {
    bindAction(name, new CaretSelectAction(name, value, exclusive), false);
  }

  /**
   * @param name
   * @param caretOnly
   */
  public final void bindToggleAction(final String name, final boolean caretOnly) {
    bindAction(name, new CaretParagraphEdgeAction(name, caretOnly), false);
  }

  /**
   * Binds an action that will be able to respond to invocations as well as
   * reflect the state of the editor
   * 
   * @param name the action name
   * @param action the action to bind
   * @param caretDriven whether the action is driven by the caret
   */
  public final void bindAction(final String name, final Action action,
      final boolean caretDriven) {
    // Replaces any existing entry under name with the wrapped action.
    put(name, new CaretSyncAction(action, caretDriven));
  }

  /**
   * @return getActionMap
   */
  public final ActionMap getActionMap() {
    return actionMap;
  }

  private final ActionMap actionMap;
  private final EditorEventBroadcaster actionFactory;

}
