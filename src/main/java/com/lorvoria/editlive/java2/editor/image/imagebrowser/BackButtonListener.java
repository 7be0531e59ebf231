/*
 * Queues a BackNavigation through Dispatch.runLater on each Back click; the navigation reaches the
 * ImageBrowser through this listener's browser field.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.Dispatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackButtonListener implements ActionListener {
  final ImageBrowser browser;

  BackButtonListener(ImageBrowser browser) {
    this.browser = browser;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    Dispatch.runLater(new BackNavigation(this));
  }
}
