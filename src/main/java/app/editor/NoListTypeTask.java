/*
 * Writes a debug message through ListCreationAction's logger when the dialog gives no list type.
 */
package app.editor;

final class NoListTypeTask extends ThunkAction {

  public final void run() {
    app.editor.ListCreationAction.log.debug("No list type selected in dialog.");
  }
}
