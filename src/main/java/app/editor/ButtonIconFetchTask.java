/*
 * Fetches the button image from an image dialog component on whichever thread runs this task, then
 * queues an IconUpdateTask through Dispatch.runLater to put that icon on the toggle button.
 */
package app.editor;

import com.lorvoria.editlive.custom.ImageDialogComponent;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

final class ButtonIconFetchTask
  extends ThunkAction {

  ButtonIconFetchTask(ImageDialogComponent component, JToggleButton button) {
    this.component = component;
    this.button = button;
  }

  @Override
  public final void run() {
    final ImageIcon icon = this.component.getButtonImage();
    Dispatch.runLater(new IconUpdateTask(this, icon));
  }
  private ImageDialogComponent component;
  final JToggleButton button;
}
