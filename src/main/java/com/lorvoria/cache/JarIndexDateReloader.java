/*
 * Reloads the jar index file when it is newer and stores the returned date back into jarIndexDate.
 */
package com.lorvoria.cache;

import app.editor.Effect;

import java.io.File;

final class JarIndexDateReloader extends Effect<File> {
  private CacheIndex index;

  JarIndexDateReloader(CacheIndex index) {
    this.index = index;
  }

  public void accept(File file) {
    index.jarIndexDate = this.index.loadIndex(file, index.jarIndexDate);
  }
}
