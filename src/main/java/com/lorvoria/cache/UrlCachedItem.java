/*
 * Caches content read from a URL, reopening the URL each time the cache file stream is requested.
 * For file URLs it also records the file's modification time. When polled through isExpired, it
 * drops the in-memory copy once the file on disk has changed.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import app.editor.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UrlCachedItem<T> extends CachedItem<T> {
   private Log log = LogFactory.getLog(UrlCachedItem.class);
   private URL url;
   private long lastCheckTime;
   private final boolean fileUrl;
   private final File file;
   private long fileModifiedTime;

   public UrlCachedItem(URL url, InputStream stream, ContentConverter<T> converter) throws IOException {
      super(stream, converter, null);
      this.clearHardReference();
      this.url = url;
      // Only a non-null URL with the file protocol gets a File and timestamps; all others leave
      // file null.
      this.fileUrl = this.url != null && "file".equals(this.url.getProtocol());
      if(this.fileUrl) {
         this.lastCheckTime = System.currentTimeMillis();
         this.file = FileUtils.pathToFile(this.url.toExternalForm(), RuntimePlatform.platform);
         this.fileModifiedTime = this.file.lastModified();
      } else {
         this.file = null;
      }

   }

   /**
    * Any failure logs the URL and nulls it, so every later call returns null without retrying.
    */
   protected InputStream getCacheFileInputStream() throws IOException {
      try {
         return this.url == null?null:this.url.openStream();
      } catch (Exception e) {
         this.log.debug("Unable to load " + this.url);
         this.url = null;
         return null;
      }
   }

   /**
    * Always returns false, so callers never see expiry; the only effect is the memory clear.
    */
   public boolean isExpired() {
      // Local files are checked for changes at most every five seconds; a change drops the in-memory copy.
      if(this.fileUrl && System.currentTimeMillis() - this.lastCheckTime > 5000L) {
         if(this.file.lastModified() != this.fileModifiedTime) {
            this.clearMemoryCache();
         }

         // Storing now plus 5000 delays the next check further: a check at t=0 stores 5000, so the
         // next runs only after t passes 10000.
         this.lastCheckTime = System.currentTimeMillis() + 5000L;
      }

      return false;
   }

   /**
    * Returns the last check time, which may lie in the future, not the file's own time.
    */
   public long getLastModified() {
      return this.lastCheckTime;
   }
}
