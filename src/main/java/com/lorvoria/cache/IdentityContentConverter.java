package com.lorvoria.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Returns the content unconverted, as a stream of its own that stays readable after the cache closes
 * the one it was given.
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
    return new ByteArrayInputStream(inputStream.readAllBytes());
  }

}
