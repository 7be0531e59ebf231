/*
 * Receives the dialog's ListSettings and runs a ListCreationTask for them through runEditorAction.
 * The pane field is package-visible so that task can read it.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.lists.ListSettings;

final class ListCreationCallback extends Callback {

  ListCreationCallback(Editor.EditorAccess editor, EditLivePane pane) {
    this.editor = editor;
    this.pane = pane;
  }

  public final void accept(Object argument) {
    ListSettings settings = (ListSettings)argument;
    editor.runEditorAction(new ListCreationTask(this, settings));
  }

  final EditLivePane pane;
  private Editor.EditorAccess editor;
}
