/*
 * Adapts CacheIndex.acquireLock to Mapper so that Maybe.mapOr can lock a present directory,
 * waiting up to 1000 ms.
 */
package com.lorvoria.cache;

import app.editor.Mapper;

import java.io.File;

final class CacheIndexLocker implements Mapper<File, Boolean> {
  private CacheIndex index;

  CacheIndexLocker(CacheIndex index) {
    this.index = index;
  }

  @Override
  public Boolean apply(File dir) {
    return this.index.acquireLock(1000, dir);
  }
}
