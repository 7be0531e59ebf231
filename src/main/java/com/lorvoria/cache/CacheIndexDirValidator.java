/*
 * Throws RuntimeException for a cache directory that does not exist or is not a directory;
 * CacheIndex runs it on construction.
 */
package com.lorvoria.cache;

import app.editor.Effect;

import java.io.File;

final class CacheIndexDirValidator extends Effect<File> {
  @Override
  public void accept(File dir) {
    if (!dir.exists())
      throw new RuntimeException("Cache location does not exist: " + dir.getAbsolutePath());
    if (!dir.isDirectory())
      throw new RuntimeException("Cache location is not a directory!: " + dir.getAbsolutePath());
  }
}
