/*
 * Gives the process one content cache. getInstance builds it lazily with double-checked locking on
 * the class. It first creates the cache directory, because the CacheIndex validator would
 * otherwise throw, and it starts an OrphanCacheFileCleaner thread for the index. load wraps the
 * incoming stream as an item, registers it with the index and returns its converted object; the
 * other methods pass lookups, expiry and removal to the index.
 */
package com.lorvoria.cache;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import app.editor.FileOperations;
import app.editor.UrlEncoder;
import app.editor.Maybe;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * Cache for content loaded from URLs, backed by a cache index.
 */
public class ContentCache {
  private static final Log log = LogFactory.getLog(ContentCache.class);

  /**
   * volatile makes the double-checked read in getInstance see a fully constructed instance.
   */
  private static volatile ContentCache instance;

  private final CacheIndex cacheIndex;
  private final Maybe<File> cacheDirRef;

  private ContentCache(Maybe<File> cacheDir, CacheIndex cacheIndex) {
    this.cacheDirRef = cacheDir;
    this.cacheIndex = cacheIndex;
  }

  public static ContentCache getInstance() {
    if (instance == null) {
      // Lock on ContentCache class
      synchronized (ContentCache.class) {
        if (instance == null) {
          final Maybe<File> cacheDir = CacheDirectories.getCacheDir();
          cacheDir.mapOr(FileOperations.makeDirectoryAction, true);
          final CacheIndex cacheIndex = new CacheIndex(cacheDir);
          log.debug("Content Cache initialising in folder " + cacheDir.orValue((File) null));
          final Thread t = new OrphanCacheFileCleaner(cacheIndex);
          t.start();
          instance = new ContentCache(cacheDir, cacheIndex);
        }
      }
    }
    return instance;
  }

  /**
   * Loads the object at a given URL, and caches it.
   */
  public final <T> T load(URL url, InputStream input, ContentConverter<T> cc, Date expiryDate) throws IOException {
    // Items for protocols that are not file-like become UrlCachedItem, which CacheIndex keeps in
    // memory only and which gets no expiry here. The other items are built with the cache
    // directory, or null when there is none, and take the given expiry.
    boolean enforceExpiry = !UrlEncoder.isFileLikeProtocol(url.getProtocol());

    CachedItem<T> item;
    if (enforceExpiry) {
      item = new UrlCachedItem<T>(url, input, cc);
    } else {
      item = new CachedItem<T>(input, cc, this.cacheDirRef.orValue((File)null));
      setExpiry(item, expiryDate);
    }
    cacheIndex.addEntry(url, item);
    return item.getObject();
  }

  public final void cacheImage(Image image, URL docURL) {
    // Cache the image in the generic content cache
    if (image == null) return;

    try {
      ImageCachedItem item = new ImageCachedItem(image, docURL);
      cacheIndex.addEntry(docURL, item);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public final CachedItem<?> getCachedItem(URL url) {
    return lookupItem(url);
  }

  private CachedItem<?> lookupItem(URL url) {
    return cacheIndex.getEntry(url);
  }

  /**
   * Changes the item object held by the index in memory; the index files take the change only when
   * they are next rewritten.
   */
  public final synchronized void expireItem(URL url) {
    CachedItem<?> item = lookupItem(url);
    if (item != null) {
      setExpiry(item, CachedItem.EPOCH);
    }
  }

  public final void expireUndatedEntries() {
    cacheIndex.expireUndatedEntries();
  }

  public static void setExpiry(CachedItem<?> res, Date expiryDate) {
    res.setExpiryDate(expiryDate);
  }

  public final void removeEntry(URL url) {
    cacheIndex.removeEntry(url);
  }
}
