package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles the string based manipulation of file URLs needed to ensure that they are compliant.
 */
public final class FileUrlFixer {

   private static final Log log = LogFactory.getLog(FileUrlFixer.class);

   private FileUrlFixer() { }
   
   /**
    * Fixes a "file://host/path/file.html" type URL to "file:////host/path/file.html"
    * <p>
    * Fixes a "file://c:/path/file.html" type URl to "file:/c:/path/file.html"
    * <p>
    * Fixing the problems associated with invalid local URLs
    */
   public static URL fixFileUrl(URL url, PlatformInfo platform) {
      // Only file URLs are fixed, and only on Windows, whose drive letters and shares need it.
      if (!EditorUtils.isWindows(platform) || !"file".equals(url.getProtocol())) return url;
      String urlString = url.toExternalForm();
      if (!urlString.startsWith("file://")) return url;
      if (urlString.indexOf(':', 7) == 8) {
         // needs to be fixed from file://c:/path/file.html to file:/c:/path/file.html
         String fixedString = "file:/" + urlString.substring(7);
         return parseFileUrl(fixedString, urlString, url);
      }
      if (!urlString.startsWith("file:///")) {
         // needs to become file:////
         String fixedString = "file:////" + urlString.substring(7);
         return parseFileUrl(fixedString, urlString, url);
      }
      return url;
   }

   /*
    * Parses the fixed URL string, falling back to the original URL if it is malformed.
    */
   private static URL parseFileUrl(String urlString, String urlStringCopy, URL url) {
      // The string that failed is logged, and the unchanged URL is returned.
      try {
         return new URL(urlString);
      } catch (MalformedURLException e) {
         if (log.isDebugEnabled()) {
            log.debug("Failure to fix a file URL: " + urlStringCopy, e);
         }
      }
      return url;
   }
}
