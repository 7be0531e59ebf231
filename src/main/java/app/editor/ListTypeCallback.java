/*
 * Turns the list-type event's AttributeSet into a ListStyle. ListTypeResolvedCallback applies a
 * resolved style, and ListTypeFailureTask logs when none matches. The fields are package-visible
 * for those two helpers.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.Editor;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

import javax.swing.text.AttributeSet;

final class ListTypeCallback extends Callback {

  ListTypeCallback(Editor.EditorAccess editor, TextEvent event) {
    this.editor = editor;
    this.event = event;
  }

  public final void accept(Object argument) {
    AttributeSet listAttributes = (AttributeSet)argument;

    ListStyle.forAttributes(listAttributes).fold(new ListTypeResolvedCallback(this), new ListTypeFailureTask(this));
  }

  final Editor.EditorAccess editor;
  final TextEvent event;
}
