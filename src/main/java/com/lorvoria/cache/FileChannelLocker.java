/*
 * Adapts a FileChannel to FileLocker so lock attempts use the channel's non-blocking tryLock;
 * instances are made only through wrap.
 */
package com.lorvoria.cache;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class FileChannelLocker implements FileLocker {
   private final FileChannel channel;

   private FileChannelLocker(FileChannel lockfile) {
      this.channel = lockfile;
   }

   public static FileLocker wrap(FileChannel lockfile) {
      return new FileChannelLocker(lockfile);
   }

   /**
    * Returns null when another program holds the lock, instead of waiting for it.
    */
   public final FileLock tryLock() throws IOException {
      return this.channel.tryLock();
   }
}
