/*
 * Keeps cached items keyed by URL in three in-process maps and persists two of them as serialized
 * files, "index" and "index-jar", in the cache directory. Other processes are coordinated through
 * a "lock" file. Most operations take that lock, reload any index file newer than the copy last
 * read, change the maps, rewrite both files and then release the lock. When there is no cache
 * directory, locking always succeeds and no file is read or written, so the index works purely in
 * memory. The lock fields and dates are also read and written by helper classes, so access goes
 * through the synchronized methods here.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.Effect;
import app.editor.ExceptionUtil;
import app.editor.FileOperations;
import app.editor.Maybe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CacheIndex {
  static final Log log = LogFactory.getLog(CacheIndex.class);

  /**
   * Modification times of the two index files as last read or written, or null before the first
   * load; loadIndex rereads a file only when its time is later than these.
   */
  Date mainIndexDate;
  Date jarIndexDate;

  /**
   * The main map is access-ordered, so each get in getEntry moves an entry to the end and
   * writeIndex saves entries from least to most recently used; the jar map keeps insertion order.
   */
  private final Map<UrlKey, CachedItem<?>> mainEntries = new LinkedHashMap<UrlKey, CachedItem<?>>(16, 0.75f, true);
  private final Map<UrlKey, CachedItem<?>> jarEntries = new LinkedHashMap<UrlKey, CachedItem<?>>(16, 0.75f, false);
  /**
   * Holds UrlCachedItem entries and is never written to an index file, so these entries live only
   * as long as this instance.
   */
  private final Map<UrlKey, CachedItem<?>> memoryEntries = new HashMap();
  private final Maybe<File> cacheDirRef;

  /**
   * Set by acquireLock and waitForLock and cleared by CacheIndexReleaser; a non-null indexLock is
   * what lets reloadIfChanged read the files.
   */
  FileChannel lockChannel;
  FileLock indexLock;

  /**
   * The validator throws if a present directory does not exist, so callers must create it first,
   * as ContentCache does.
   */
  public CacheIndex(Maybe<File> cacheDirRef) {
    this.cacheDirRef = cacheDirRef;
    // check the cache dir is valid - it might be null.
    cacheDirRef.ifPresent(new CacheIndexDirValidator());
  }

  public final Maybe<File> getCacheDirRef() {
    return cacheDirRef;
  }

  /**
   * Reloading before putting the entry means the rewrite also keeps entries that other processes
   * have added. Without the lock, the entry only enters the maps and is left for a later locked
   * rewrite.
   */
  public final synchronized void addEntry(URL url, CachedItem<?> item) {
    if (tryLockIndex()) {
      try {
        reloadIfChanged();
        putEntry(new UrlKey(url), item);
        if (log.isInfoEnabled() && !"jar".equalsIgnoreCase(url.getProtocol())) {
          File cacheFile = item.getCacheFile();
          String msg = "Added cache entry for: " + url;
          if (cacheFile == null) {
            msg += ".  Local file not in use.";
          } else {
            msg += ", local file is: " + cacheFile + ", file size is: " + cacheFile.length();
          }
          // This is a reference comparison, so only the shared EPOCH instance suppresses the
          // expiry text.
          if (item.getExpiryDate() != CachedItem.EPOCH) {
            msg += "  Expiry Date is: " + item.getExpiryDate();
          }
          log.info(msg);
        }
        updateIndexDates();
      } finally {
        releaseLock();
      }
    } else {
      log.debug("Unable to lock index - adding to memory cache only");
      putEntry(new UrlKey(url), item);
    }
  }

  /**
   * With no cache directory this returns true, so callers go ahead in memory. Otherwise
   * CacheIndexLocker waits up to 1000 ms.
   */
  private synchronized boolean tryLockIndex() {
    CacheIndexLocker cacheIndexLocker = new CacheIndexLocker(this);
    return cacheDirRef.mapOr(cacheIndexLocker, true);
  }

  /**
   * Returns false without waiting when this instance already holds a valid lock. The file is
   * opened in append mode, which creates it if absent and never truncates it.
   */
  final boolean acquireLock(int totalWaitMs, File dir) {
    if (indexLock != null && indexLock.isValid()) return false;
    File file = new File(dir, "lock");
    try {
      file.getParentFile().mkdirs();
      lockChannel = new FileOutputStream(file, true).getChannel();
      FileLocker fileLocker = FileChannelLocker.wrap(lockChannel);
      if (waitForLock(fileLocker, totalWaitMs)) {
        return true;
      }
      lockChannel.close();
      return false;
    } catch (IOException e) {
      log.debug("Unable to lock cache index: " + file.getAbsolutePath(), e);
      releaseLockChannel();
      return false;
    }
  }

  final void releaseLockChannel() {
    try {
      if (lockChannel != null) {
        lockChannel.close();
      }
    } catch (IOException e) {
      log.debug("Unable to close cache index", e);
    }
  }

  /**
   * Polls every 30 ms and counts only the sleep time. With maxWaitMs 1000, the counter takes the
   * values 0, 30, … 990, which gives at most 34 attempts. IOException is logged and retried; an
   * interrupt ends the wait with false.
   */
  private boolean waitForLock(FileLocker fileLocker, int maxWaitMs) {
    int cumulativeWait = 0;
    int pollInterval = 30;
    while (cumulativeWait < maxWaitMs) {
      try {
        FileLock l = fileLocker.tryLock();
        if (l != null) {
          indexLock = l;
          return true;
        }
      } catch (IOException e) {
        log.debug("Unable to lock cache index", e);
      } catch (OverlappingFileLockException e) {
        // The lock is already held within this JVM; keep waiting
      }

      try {
        Thread.sleep(pollInterval);
        cumulativeWait += pollInterval;
      } catch (InterruptedException e) {
        log.debug("Interrupted while waiting for file lock.", e);
        return false;
      }
    }

    log.debug("Unable to lock cache index");
    return false;
  }

  private void releaseLock() {
    cacheDirRef.ifPresent(new CacheIndexReleaser(this));
  }

  /**
   * The CacheMarker test comes first, so an item with that converter goes to the jar map even when
   * it is a UrlCachedItem.
   */
  private synchronized void putEntry(UrlKey urlKey, CachedItem<?> item) {
    if (item.getConverter() instanceof CacheMarker) {
      jarEntries.put(urlKey, item);
    } else if (item instanceof UrlCachedItem) {
      memoryEntries.put(urlKey, item);
    } else {
      mainEntries.put(urlKey, item);
    }
  }

  /**
   * The memory map is read without taking the lock. When locking fails, the lookup still runs on
   * the current maps; reloadIfChanged then skips the files because indexLock is null.
   */
  public final synchronized CachedItem<?> getEntry(URL url) {
    CachedItem<?> mem = memoryEntries.get(new UrlKey(url));
    if (mem != null) return mem;

    boolean locked = tryLockIndex();
    try {
      reloadIfChanged();
      CachedItem<?> item;
      item = mainEntries.get(new UrlKey(url));
      if (item == null) {
        item = jarEntries.get(new UrlKey(url));
      }
      return item;
    } finally {
      if (locked) {
        releaseLock();
      }
    }
  }

  /**
   * Deletes both index files, then disposes and clears all three maps; loadIndex calls this when a
   * file cannot be read.
   */
  private synchronized void disposeAll() {
    log.debug("Disposing CacheIndex");
    getIndexFileRef().mapOr(FileOperations.deleteAction, true);
    getJarIndexFileRef().mapOr(FileOperations.deleteAction, true);
    disposeItems(mainEntries);
    disposeItems(jarEntries);
    disposeItems(memoryEntries);
  }

  private static void disposeItems(Map<UrlKey, ? extends CachedItem<?>> entries) {
    for (CachedItem<?> cachedItem : entries.values()) {
      cachedItem.dispose();
    }
    entries.clear();
  }

  /**
   * Stores each file's new modification time so that the next reloadIfChanged does not reread what
   * this process just wrote.
   */
  private synchronized void updateIndexDates() {
    getIndexFileRef().ifPresent(new Effect<File>() {
      @Override
      public void accept(File indexFile) {
        mainIndexDate = CacheIndex.writeIndex(mainEntries, indexFile);
      }
    });
    getJarIndexFileRef().ifPresent(new Effect<File>() {
      @Override
      public void accept(File jarIndexFile) {
        jarIndexDate = CacheIndex.writeIndex(jarEntries, jarIndexFile);
      }
    });
  }

  /**
   * Layout: a long count, then for each entry a URL object followed by the item, the same order
   * that loadIndex reads. After a failure, the file's current modification time is still returned.
   */
  private static Date writeIndex(Map<UrlKey, ? extends CachedItem<?>> entries, File indexFile) {
    if (indexFile == null) return null;
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(indexFile);
      ObjectOutputStream out = new ObjectOutputStream(fileOutputStream);
      try {
        out.writeLong(entries.size());
        for (Map.Entry<UrlKey, ? extends CachedItem<?>> entry : entries.entrySet()) {
          out.writeObject(entry.getKey().getUrl());
          out.writeObject(entry.getValue());
        }
      } finally {
        out.flush();
        out.close();
        fileOutputStream.close();
      }
    } catch (Throwable e) {
      log.debug("Failed to update cache index file", e);
      ExceptionUtil.rethrowFatal(e);
    }
    return new Date(indexFile.lastModified());
  }

  /**
   * Reads the files only while this instance holds the file lock.
   */
  private synchronized void reloadIfChanged() {
    if (indexLock != null) {
      getIndexFileRef().ifPresent(new MainIndexDateReloader(this));
      getJarIndexFileRef().ifPresent(new JarIndexDateReloader(this));
    }
  }

  /**
   * Returns lastLoaded unchanged when the file is missing or not newer. For example, a lastLoaded
   * of 10:00:00 and a file time of 10:00:05 cause a reload, while equal times do not. Loaded
   * entries are merged through putEntry, so keys absent from the file stay in the maps.
   */
  Date loadIndex(File datafile, Date lastLoaded) {
    if (datafile == null || !datafile.exists()) return lastLoaded;
    if (datafile != null && (lastLoaded == null || lastLoaded.before(new Date(datafile.lastModified())))) {
      log.debug("Reloading cache index: " + datafile.getName());
      try {
        FileInputStream fileInputStream = new FileInputStream(datafile);
        ObjectInputStream in = new ObjectInputStream(fileInputStream);
        try {
          long len = in.readLong();
          for (long i = 0; i < len; i++) {
            Object o = in.readObject();
            Object oVal = in.readObject();
            CachedItem<?> item;
            if  (oVal instanceof LocalFileCachedItem) {
              log.debug("Translating previous release's local file cached item: " + o);
              LocalFileCachedItem localFileCachedItem = (LocalFileCachedItem) oVal;
              item = localFileCachedItem.translate();
            } else {
              item = (CachedItem<?>) oVal;
            }
            // Items without a converter are disposed and not added. A String key that is not a
            // valid URL throws MalformedURLException, which the IOException handler turns into
            // disposeAll.
            if (!item.hasConverter()) {
              log.warn("Content Item missing object converter, disposing.  URL was " + o);
              item.dispose();
            } else if (o instanceof String) {
              putEntry(new UrlKey(new URL((String) o)), item);
            } else if (o instanceof URL) {
              putEntry(new UrlKey((URL) o), item);
            } else {
              log.debug("Ignoring cache entry, as the key was not of the expected type: " + o);
            }
          }
          lastLoaded = new Date(datafile.lastModified());
          log.debug("Successfully read cache index: " + datafile.getName());
        } finally {
          in.close();
          fileInputStream.close();
        }
      } catch (IOException e) {
        log.debug("Failed to load latest state of index, clearing cache", e);
        disposeAll();
      } catch (Throwable t) {
        log.error("WARNING: Index file is out of sync with codebase.  Deleting cache.");
        log.debug("Exception:", t);
        disposeAll();
        ExceptionUtil.rethrowFatal(t);
      }
    }
    return lastLoaded;
  }

  private Maybe<File> getIndexFileRef() {
    return cacheDirRef.map(new IndexFileResolver());
  }

  private Maybe<File> getJarIndexFileRef() {
    return cacheDirRef.map(new JarIndexFileResolver());
  }

  /**
   * Gives every main and jar item with a null expiry the shared EPOCH date and saves the change;
   * memory-only items are left alone.
   */
  final synchronized void expireUndatedEntries() {
    if (tryLockIndex()) {
      try {
        reloadIfChanged();
        markUndatedExpired(mainEntries);
        markUndatedExpired(jarEntries);
        updateIndexDates();
      } finally {
        releaseLock();
      }
    } else {
      log.debug("Did not expire items with no date because the lock was held by another process");
    }
  }

  private static void markUndatedExpired(Map<UrlKey, CachedItem<?>> entries) {
    for (CachedItem<?> cachedItem : entries.values()) {
      if (cachedItem.getExpiryDate() == null) {
        cachedItem.setExpiryDate(CachedItem.EPOCH);
      }
    }
  }

  /**
   * Returns null, not an empty list, when the lock cannot be taken. Only file names are collected,
   * from all three maps, and items with no cache file are skipped.
   */
  public final synchronized Collection<String> getAllCacheFileNames() {
    List<String> ref = new ArrayList();

    if (tryLockIndex()) {
      try {
        reloadIfChanged();
        log.debug("getAllCacheFileNames: " + mainEntries.size() + " Item(s) in main cache data:");
        collectFileNames(mainEntries.entrySet(), ref);
        log.debug("getAllCacheFileNames: " + jarEntries.size() + " Item(s) in long term cache data:");
        collectFileNames(jarEntries.entrySet(), ref);
        log.debug("getAllCacheFileNames: " + memoryEntries.size() + " Item(s) in memory cache data:");
        collectFileNames(memoryEntries.entrySet(), ref);
        log.debug("getAllCacheFileNames: Total size of cache is " + ref.size());
      } finally {
        releaseLock();
      }
    } else {
      ref = null;
    }

    return ref;
  }

  private static void collectFileNames(Collection<Map.Entry<UrlKey, CachedItem<?>>> entries, List<String> ref) {
    if (entries.isEmpty()) {
      log.debug("No files to load.");
    } else {
      for (Map.Entry<UrlKey, CachedItem<?>> entry : entries) {
        File f = entry.getValue().getCacheFile();

        if (f != null) {
          if (log.isDebugEnabled()) {
            log.debug("File for url " + entry.getKey() + " is " + f.getName() + ".  File size is " + f.length());
          }
          ref.add(f.getName());
        } else {
          if (log.isDebugEnabled()) {
            log.debug("No file for url " + entry.getKey());
          }
        }
      }
    }
  }

  /**
   * Does nothing when the lock is unavailable. Entries with no cache file at all are removed as
   * well as those whose file is missing, and they are removed without being disposed.
   */
  final synchronized void pruneMissingFiles() {
    if (tryLockIndex()) {
      try {
        reloadIfChanged();
        pruneMissing(mainEntries);
        pruneMissing(jarEntries);
        updateIndexDates();
      } finally {
        releaseLock();
      }
    }
  }

  private static void pruneMissing(Map<UrlKey, CachedItem<?>> entries) {
    // Removing through the iterator avoids a ConcurrentModificationException.
    for (Iterator<Map.Entry<UrlKey,CachedItem<?>>> iterator = entries.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<UrlKey, CachedItem<?>> entry = iterator.next();

      CachedItem<?> item = entry.getValue();
      File cacheFile = item.getCacheFile();
      if (cacheFile == null || !cacheFile.exists()) {
        iterator.remove();
      }
    }
  }

  /**
   * The memory entry is removed without dispose and without the lock. Neither index file is
   * rewritten here; the removed entries are left out of the files the next time a locked operation
   * writes them.
   */
  public final synchronized void removeEntry(URL url) {
    final UrlKey urlKey = new UrlKey(url);
    memoryEntries.remove(urlKey);

    boolean locked = tryLockIndex();
    try {
      reloadIfChanged();
      disposeEntry(urlKey, mainEntries);
      disposeEntry(urlKey, jarEntries);
    } finally {
      if (locked) {
        releaseLock();
      }
    }
  }

  private static void disposeEntry(UrlKey urlKey, Map<UrlKey, CachedItem<?>> entries) {
    CachedItem<?> item = entries.remove(urlKey);
    if (item != null) {
      item.dispose();
    }
  }
}
