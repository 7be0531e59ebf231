/*
 * Undoes acquireLock for a directory: it releases the file lock if one is held, closes the
 * channel, clears both fields so that reloadIfChanged stops reading, and then deletes the lock
 * file. Failures are logged, not thrown.
 */
package com.lorvoria.cache;

import app.editor.Effect;

import java.io.File;
import java.io.IOException;

final class CacheIndexReleaser extends Effect<File> {
  private CacheIndex index;

  CacheIndexReleaser(CacheIndex index) {
    this.index = index;
  }

  public void accept(File dir) {
    File file = new File(dir, "lock");

    if (this.index.indexLock != null) {
      try {
        this.index.indexLock.release();
      } catch (IOException e) {
        CacheIndex.log.debug("Unable to unlock cache index", e);
      }
    }

    this.index.releaseLockChannel();
    this.index.indexLock = null;
    this.index.lockChannel = null;

    if (!file.delete()) {
      CacheIndex.log.warn("Unable to delete lock file");
    }
  }
}
