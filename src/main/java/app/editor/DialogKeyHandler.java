/*
 * Passes every key-pressed event to the image insert dialog's handleEnterKey; key-released and
 * key-typed events are ignored.
 */
package app.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyHandler
  extends KeyAdapter {

  DialogKeyHandler(ImageInsertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void keyPressed(KeyEvent e) {
    this.dialog.handleEnterKey(e);
  }
  private ImageInsertDialog dialog;
}
