/*
 * Contract for a cache keyed by URL: it exposes its directories, accepts temporary images in two
 * forms, and answers whether a URL is cached and what data it holds.
 */
package com.lorvoria.cache;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.net.URL;

public interface CacheManager {

    public File getCacheDir();

    public File getLorvoriaDir();

    public void addTemporaryImage2(Image image, URL key);

    public void addTemporaryImage(RenderedImage image, URL key);

    public boolean isCached(URL key);

    public Object getDataFromCache(URL url);

}
