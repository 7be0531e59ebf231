/*
 * Gets a document modifier from the pane and passes the settings' list types to consume.
 * ListApplyCallback applies a chosen type, and NoListTypeTask only logs when none was chosen.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListSettings;

final class ListCreationTask extends ThunkAction {

  ListCreationTask(ListCreationCallback owner, ListSettings settings) {
    this.owner = owner;
    this.settings = settings;
  }

  public final void run() {
    DocumentModifier modifier = owner.pane.getDocumentModifier();
    settings.types.consume(new ListApplyCallback(this, modifier), new NoListTypeTask());
  }

  final ListCreationCallback owner;
  final ListSettings settings;
}
