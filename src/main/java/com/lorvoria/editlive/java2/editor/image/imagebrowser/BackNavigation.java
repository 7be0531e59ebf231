/*
 * Moves the image browser one page back: it pops backStack, loads that URL, pushes the page that
 * was showing onto forwardStack, enables Forward, and disables Back once backStack is empty.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.ThunkAction;

import java.net.URL;

final class BackNavigation extends ThunkAction {

  private BackButtonListener owner;
  BackNavigation(BackButtonListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      URL current = owner.browser.browserPane.getPage();
      // An empty backStack throws here before anything has changed, so the result is only a debug
      // log.
      URL url = owner.browser.backStack.pop();
      owner.browser.browserPane.setPage(url);
      owner.browser.forwardStack.push(current);
      owner.browser.forwardButton.setEnabled(true);
      if(owner.browser.backStack.isEmpty()) {
        owner.browser.backButton.setEnabled(false);
      }
    }
    catch(Exception ex) {
      ImageBrowser.log.debug("Unable to browse backwards in image browser.", ex);
    }
  }
}
