/*
 * Sets the icon fetched by a ButtonIconFetchTask on that task's toggle button; the fetching task
 * queues it through Dispatch.runLater.
 */
package app.editor;

import javax.swing.ImageIcon;

final class IconUpdateTask
  extends ThunkAction {

  IconUpdateTask(ButtonIconFetchTask caller, ImageIcon icon) {
    this.caller = caller;
    this.icon = icon;
  }

  @Override
  public final void run() {
    this.caller.button.setIcon(this.icon);
  }
  private ButtonIconFetchTask caller;
  private ImageIcon icon;
}
