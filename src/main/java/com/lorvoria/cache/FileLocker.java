/*
 * A lock attempt that does not block; CacheIndex polls it and treats null as not yet acquired.
 */
package com.lorvoria.cache;

import java.io.IOException;
import java.nio.channels.FileLock;

public interface FileLocker {
  public FileLock tryLock() throws IOException;
}
