package app.editor;

import com.lorvoria.cache.CacheDirectories;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class ImageCacheManager implements CacheManager {
  private final ContentCache cache = ContentCache.getInstance();

  /**
   * Gets the cache directory.
   *
   * @return the cache directory.
   */
  @Override
  public final File getCacheDir() {
    // Returns null rather than failing when no cache directory is configured, so callers must
    // check for null.
    return CacheDirectories.getCacheDir().orValue(null);
  }

  /**
   * Gets the application directory.
   *
   * @return the application directory.
   */
  @Override
  public final File getLorvoriaDir() {
    // Returns null when no registry directory is available; callers must handle a null directory.
    return CacheDirectories.getRegistryDir().orValue(null);
  }

  /**
   * Adds a temporary image to the cache.
   *
   * <p>Throws if the image data is not an {@link Image}.
   *
   * @param image the image data
   * @param url   its identifying URL
   */
  @Override
  public final void addTemporaryImage(RenderedImage image, java.net.URL url) {
    // Only a RenderedImage that is also an AWT Image can be cached, because the cache stores Image
    // instances.
    if (image instanceof Image) {
      addTemporaryImage2((Image) image, url);
      return;
    }

    // Any other RenderedImage is rejected outright instead of being converted.
    throw new RuntimeException("Image data is not an image");
  }

  /**
   * Adds a temporary image to the cache.
   *
   * @param image the image data
   * @param url   its identifying URL
   */
  @Override
  public final void addTemporaryImage2(Image image, java.net.URL url) {
    cache.cacheImage(image, url);
  }

  /**
   * Asks if the cache contains the image referred to by a URL
   */
  @Override
  public final boolean isCached(URL url) {
    CachedItem cachedItem = cache.getCachedItem(url);
    try {
      // An entry whose stored object is null counts as not cached, so a lookup that finds a null
      // object reports false.
      return (cachedItem != null) && (cachedItem.getObject() != null);
    } catch (IOException e) {
      // The checked read failure is rethrown unchecked because the interface method declares no
      // IOException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Gets image data by its url from the cache, if it is available.
   *
   * @param url the image url to fetch
   * @return the image data if it is cached, null otherwise.
   */
  @Override
  public final Object getDataFromCache(URL url) {
    CachedItem cachedItem;
    if ((cachedItem = cache.getCachedItem(url)) != null) {
      try {
        // May still return null when the entry exists but holds no object, matching the uncached
        // result.
        return cachedItem.getObject();
      } catch (IOException e) {
        throw new RuntimeException("Error retrieving object from cache", e);
      }
    }

    return null;
  }
}
