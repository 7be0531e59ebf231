/*
 * Queues a ForwardNavigation through Dispatch.runLater on each Forward click; the navigation
 * reaches the ImageBrowser through this listener's browser field.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.Dispatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardButtonListener implements ActionListener {
  final ImageBrowser browser;

  ForwardButtonListener(ImageBrowser browser) {
    this.browser = browser;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    Dispatch.runLater(new ForwardNavigation(this));
  }
}
