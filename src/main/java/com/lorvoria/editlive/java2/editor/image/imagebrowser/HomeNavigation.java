/*
 * Loads the browser's home URL and, if that left a different page, pushes the old page onto
 * backStack and clears forward history, as a link click does.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import app.editor.ThunkAction;

import java.net.URL;

final class HomeNavigation extends ThunkAction {

  private HomeButtonListener owner;

  HomeNavigation(HomeButtonListener owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      URL oldURL = owner.browser.browserPane.getPage();
      owner.browser.browserPane.setPage(owner.browser.homeUrl);
      // sameFile ignores the fragment, so pressing Home while already on the home page, even at an
      // anchor, leaves both stacks unchanged.
      if(!oldURL.sameFile(owner.browser.homeUrl)) {
        owner.browser.backStack.push(oldURL);
        owner.browser.backButton.setEnabled(true);
        owner.browser.forwardStack.clear();
        owner.browser.forwardButton.setEnabled(false);
      }
    }
    catch(Exception ex) {
      ImageBrowser.log.error("Unable to load image browser homepage.", ex);
    }
  }
}
