/*
 * Wraps a URL as a hash key compared by its external-form string instead of URL.equals, which may
 * resolve host names; keys built from null are equal only to each other.
 */
package com.lorvoria.cache;

import java.net.URL;

final class UrlKey {
   private final URL url;
   private final String urlString;

   public UrlKey(URL url) {
      this.url = url;
      this.urlString = url == null? null:url.toExternalForm();
   }

   public final boolean equals(Object obj) {
      if(!(obj instanceof UrlKey)) {
         return false;
      } else {
         UrlKey key = (UrlKey)obj;
         if(this.urlString == null) {
            return key.urlString == null;
         } else {
            return this.urlString.equals(key.urlString);
         }
      }
   }

   public final int hashCode() {
      // Null-URL keys hash to 0, keeping hashCode consistent with equals.
      return this.urlString == null?0:this.urlString.hashCode();
   }

   public final Object getUrl() {
      return this.url;
   }

   public final String toString() {
      return this.urlString;
   }
}
