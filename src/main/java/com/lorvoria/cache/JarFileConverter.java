/*
 * Works like FileConverter, copying content to a temporary file but opening it as a JarFile;
 * content that looks like HTML yields null.
 */
package com.lorvoria.cache;

import app.editor.CacheHeaders;
import app.editor.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;

public class JarFileConverter implements ContentConverter<JarFile>, CacheMarker {

  /**
   * This matches FileConverter's number, but the two classes are distinct, so their serialized
   * forms are not interchangeable.
   */
  private static final long serialVersionUID = -2349201782616739251L;

  public JarFileConverter() {
  }

  /* (non-Javadoc)
   * @see com.lorvoria.cache.ContentConverter#setCharset(java.lang.String)
   */
  @Override
  public void setCharset(String charset) {
    // the charset is not used for jar content
  }

  @Override
  public JarFile convert(InputStream contentStream) throws IOException {
    if (CacheHeaders.looksLikeHtml(contentStream) == true) {
      return null;
    }
    // If the copied bytes are not a valid jar, JarFile throws an IOException, which propagates to
    // the caller.
    return new JarFile(StreamUtils.copyToTempFile(contentStream));
  }

}
