/*
 * Runs as a low-priority background thread that sweeps the cache directory for orphan files. After
 * a five-second delay it lists files whose names match cache.* and deletes those the cache index
 * does not know that are older than maxFileAge. It then asks the index to prune entries whose
 * files are gone. The directory reference is taken from the index at construction, and the sweep
 * runs inside the callback handed to that reference's ifPresent.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.Effect;
import app.editor.Maybe;

import java.io.File;
import java.util.Collection;

public class OrphanCacheFileCleaner extends Thread {
   final CacheIndex cache;
   private final Maybe<File> taskQueue;
   static final Log log;
   /**
    * Age limit in milliseconds: 86400000 is 24 hours, matching the debug message below.
    */
   long maxFileAge = 86400000L;

   public OrphanCacheFileCleaner(final CacheIndex cache) {
      this.cache = cache;
      this.taskQueue = cache.getCacheDirRef();
      this.setPriority(Thread.MIN_PRIORITY);
   }

   public void run() {
      this.taskQueue.ifPresent(new Effect<File>() {
         public final void accept(File cacheDir) {
            try {
               // An interrupt during this wait skips both the sweep and the prune.
               Thread.sleep(5000L);
               if(cacheDir != null) {
                  File[] files = cacheDir.listFiles(new RegexFilenameFilter("cache.*"));
                  OrphanCacheFileCleaner.log.debug("Retrieving all cache file names to find orphaned files");
                  Collection cacheFileNames;
                  // If the index returns no name list, nothing is deleted, but the prune still
                  // runs.
                  if((cacheFileNames = cache.getAllCacheFileNames()) != null) {
                     for(int i = 0; i < files.length; ++i) {
                        File file;
                        // A lastModified of 0 means the file vanished or its time is unreadable,
                        // so it is skipped.
                        if((file = files[i]).exists() && file.lastModified() > 0L) {
                           if(!cacheFileNames.contains(file.getName())) {
                              // Example: a file last modified 25 hours ago is 90000000 ms old,
                              // above 86400000, so it is deleted; one 23 hours old is kept.
                              if(System.currentTimeMillis() - file.lastModified() > OrphanCacheFileCleaner.this.maxFileAge) {
                                 boolean success = file.delete();
                                 if(OrphanCacheFileCleaner.log.isDebugEnabled()) {
                                    if (success) {
                                       OrphanCacheFileCleaner.log.debug("Deleted orphan cache file " + file.getName());
                                    } else {
                                       // A failed delete leaves the file for a later sweep.
                                       OrphanCacheFileCleaner.log.debug("Unable to delete orphan cache file " + file.getName() + ".  Will try again on next pass");
                                    }
                                 }
                              } else if(OrphanCacheFileCleaner.log.isDebugEnabled()) {
                                 OrphanCacheFileCleaner.log.debug("Not deleting orphan cache file " + file.getName() + ", file is less than 24hrs old");
                              }
                           }
                        }
                     }
                  }
               }

               OrphanCacheFileCleaner.this.cache.pruneMissingFiles();
            } catch (InterruptedException e) {
               OrphanCacheFileCleaner.log.debug("OrphanCacheFileCleaner was interrupted while waiting to start. ", e);
            }

         }
      });
   }

   static {
      log = LogFactory.getLog(OrphanCacheFileCleaner.class);
   }
}
