/*
 * Applies the list style chosen in the dialog to the selection, then sets the list item values.
 * Both steps go through the given document modifier and the pane reached through the owning task's
 * callback.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

final class ListApplyCallback extends Callback {

  ListApplyCallback(ListCreationTask owner, DocumentModifier modifier) {
    this.owner = owner;
    this.modifier = modifier;
  }

  /**
   * The Object argument is cast to ListStyle, so a value of any other type throws
   * ClassCastException.
   */
  public final void accept(Object preConditionListType) {
    ListStyle listType = (ListStyle)preConditionListType;
    ListActions.applyListTypeToSelection(modifier, owner.owner.pane, listType, owner.settings.startValues.toMaybe(), owner.settings.callback.getClassName());

    ListActions.setListItemValue(modifier, owner.owner.pane, owner.owner.pane.getLorvoriaDocument(), owner.settings.itemValues);
  }

  private ListCreationTask owner;
  private DocumentModifier modifier;
}
