/*
 * Strategy that turns a content stream into a cached value. It extends Serializable so that a
 * CachedItem holding it can be serialized.
 */
package com.lorvoria.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface ContentConverter<T> extends Serializable {

  public void setCharset(String charset);

  public T convert(InputStream inputStream)
          throws IOException;

}
