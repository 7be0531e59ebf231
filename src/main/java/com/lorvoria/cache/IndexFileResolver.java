/*
 * Maps a cache directory to its main index file, "index", for Maybe.map.
 */
package com.lorvoria.cache;

import app.editor.Mapper;

import java.io.File;

final class IndexFileResolver implements Mapper<File, File> {

  @Override
  public File apply(File dir) {
    return new File(dir, "index");
  }
}
