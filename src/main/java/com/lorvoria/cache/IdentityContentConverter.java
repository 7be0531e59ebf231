package com.lorvoria.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Returns the stream it was given, unconverted, so the caller must read it before it is closed.
 */
public class IdentityContentConverter implements ContentConverter<InputStream> {

  private static final long serialVersionUID = -3327754911241431999L;
  
  public IdentityContentConverter() {

  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.cache.ContentConverter#setCharset(java.lang.String)
   */
  @Override
  public void setCharset(String charset) {
  }

  /* (non-Javadoc)
   * @see com.lorvoria.cache.ContentConverter#convert(java.io.InputStream)
   */
  @Override
  public InputStream convert(InputStream inputStream) throws IOException {
    return inputStream;
  }

}
