/*
 * Loads the image for a link that is relative to the document's base URL: it resolves the link,
 * then reads the image from a cache manager. It returns null when nothing usable is found, and
 * calls are synchronized on the loader instance.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.model.DocumentManager;

import java.awt.Image;
import java.net.URL;

public final class ImageLoader {
    private static final Log LOG = LogFactory.getLog(ImageLoader.class);

    private final DocumentManager documentManager;
    private final CacheManager cacheManager;

    public ImageLoader(DocumentManager documentManager, CacheManager cacheManager) {
        this.documentManager = documentManager;
        this.cacheManager = cacheManager;
    }

    /**
     * Synchronized, so concurrent callers on one loader take turns through both the resolution and
     * the cache lookup.
     */
    public final synchronized Image loadImage(String relativeURL) {
        String imageURL = UrlEncoder.resolveRelative(documentManager.getBaseURL(),
                                              relativeURL);
        Image image = null;
        try {
            // Any failure here is caught and leaves image null: a malformed URL, a cache error, or
            // an entry that is not an Image and fails the cast. It is logged only when trace
            // logging is on.
            image = (Image)cacheManager.getDataFromCache(new URL(imageURL));
        } catch (Exception ex) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Invalid Image attempting to get data from cache: " + imageURL, ex);
            }
        }
        return image;
    }
}
