/*
 * Copies content to a temporary file and returns that file. Content that CacheHeaders judges to
 * look like HTML yields null instead.
 */
package com.lorvoria.cache;

import app.editor.CacheHeaders;
import app.editor.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileConverter implements ContentConverter<File>, CacheMarker {

  private static final long serialVersionUID = -2349201782616739251L;

  public FileConverter() {
  }

  /* (non-Javadoc)
   * @see com.lorvoria.cache.ContentConverter#setCharset(java.lang.String)
   */
  @Override
  public void setCharset(String charset) {
    // the charset is not used for file content
  }

  @Override
  public File convert(InputStream contentStream) throws IOException {
    // A null result leaves CachedItem without a value, so each later getObject call tries the disk
    // again.
    if (CacheHeaders.looksLikeHtml(contentStream) == true) {
      return null;
    }
    return StreamUtils.copyToTempFile(contentStream);

  }

}
