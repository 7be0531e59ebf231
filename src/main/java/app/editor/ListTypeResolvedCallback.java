/*
 * Applies the resolved ListStyle to the owner's editor pane inside an editor action. It passes
 * false where the toolbar list commands pass true.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

final class ListTypeResolvedCallback extends Callback {

  ListTypeResolvedCallback(ListTypeCallback owner) {
    this.owner = owner;
  }

  public final void accept(Object argument) {
    // Final so the anonymous action can capture it.
    final ListStyle listStyle = (ListStyle)argument;
    owner.editor.runEditorAction(new ThunkAction() {

      public final void run() {
        ListActions.applyListAction(owner.editor.getPane(), listStyle, false);
      }
    });
  }

  private ListTypeCallback owner;
}
