/*
 * Mirrors back navigation: it pops forwardStack, loads that URL, pushes the page that was showing
 * onto backStack, enables Back, and disables Forward once forwardStack is empty.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.ThunkAction;

import java.net.URL;

final class ForwardNavigation extends ThunkAction {

  private ForwardButtonListener owner;
  ForwardNavigation(ForwardButtonListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      URL current = owner.browser.browserPane.getPage();
      // An empty forwardStack throws here before anything has changed, and the catch only logs at
      // debug level.
      URL url = owner.browser.forwardStack.pop();
      owner.browser.browserPane.setPage(url);
      owner.browser.backStack.push(current);
      owner.browser.backButton.setEnabled(true);
      if(owner.browser.forwardStack.isEmpty()) {
        owner.browser.forwardButton.setEnabled(false);
      }
    }
    catch(Exception ex) {
      ImageBrowser.log.debug("Unable to browse backwards in image browser.", ex);
    }
  }
}
