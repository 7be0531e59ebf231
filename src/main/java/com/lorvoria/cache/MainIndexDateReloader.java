/*
 * Reloads the main index file when it is newer and stores the returned date back into
 * mainIndexDate.
 */
package com.lorvoria.cache;

import app.editor.Effect;

import java.io.File;

final class MainIndexDateReloader extends Effect<File> {
  private CacheIndex index;

  MainIndexDateReloader(CacheIndex index) {
    this.index = index;
  }

  public void accept(File file) {
    index.mainIndexDate = this.index.loadIndex(file, index.mainIndexDate);
  }
}
