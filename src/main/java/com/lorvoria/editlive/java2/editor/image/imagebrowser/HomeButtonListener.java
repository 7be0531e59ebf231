/*
 * Queues a HomeNavigation through Dispatch.runLater on each Home click; the navigation reaches the
 * ImageBrowser through this listener's browser field.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.Dispatch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HomeButtonListener implements ActionListener {
  final ImageBrowser browser;

  HomeButtonListener(ImageBrowser browser) {
    this.browser = browser;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    Dispatch.runLater(new HomeNavigation(this));
  }
}
