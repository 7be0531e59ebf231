/*
 * Caches an already-decoded Image under its URL, passing a null stream to the parent and storing
 * the image directly as converted data.
 */
package com.lorvoria.cache;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class ImageCachedItem extends UrlCachedItem<Image> {
   public ImageCachedItem(Image image, URL url) throws IOException {
      super(url, null, new ImageConverter());
      this.setConvertedObjectData(image);
   }

   /**
    * Always reports success; any cache file is only scheduled for deletion when the JVM exits.
    */
   boolean dispose() {
      File cacheFile;
      if((cacheFile = this.getCacheFile()) != null) {
         cacheFile.deleteOnExit();
      }

      return true;
   }
}
