/*
 * Makes a URL convertible to a URI. fixUrl first applies the Windows file-URL fix. If toURI
 * succeeds on the result, or the protocol is data, that result is returned unchanged. Otherwise it
 * encodes the path and each query value, then builds candidate URLs from mixes of raw and encoded
 * parts. Only candidates that pass isValidUrl are kept; if none does, it falls back to the
 * file-fixed URL and logs the failure.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogConsumers;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Ensures that a URL can be converted to a URI.
 */
public final class UrlFixer {

   private static final Log log = LogFactory.getLog(UrlFixer.class);

   /**
    * Used as the filter in lazyBuildUrl, so a rebuilt candidate survives only if toURI accepts it.
    */
   static final Mapper<URL, Boolean> isValidUrl = new Mapper<URL, Boolean>(){
      public Boolean apply(URL url){
         return isValidUri(url);
      }
   };

   private UrlFixer() {
      // We shouldn't instantiate this class
   }
   
   /**
    * Repairs the supplied URL if it cannot be converted to a URI.
    *
    * @param url The URL to check.
    * @param theme The theme from the editor.
    * @return A conformant URL (possibly the same as the input).
    */
   public static URL fixUrl(URL url, PlatformInfo theme) {
      URL fixedURL = FileUrlFixer.fixFileUrl(url, theme);
      final String protocol = "data";
      // A data URL is returned as is, even when it cannot be converted to a URI.
      if (isValidUri(fixedURL) || protocol.equals(fixedURL.getProtocol())) {
         return fixedURL;
      }
      log.debug("Illegal URL detected, '" + fixedURL + "', URL encoding to attempt to fix it.");

      String urlProtocol = fixedURL.getProtocol();
      String host = fixedURL.getHost();
      String file = fixedURL.getPath();
      String query = fixedURL.getQuery();
      String encodedPath = encodeUrlPath(file);

      String encodedQuery = "";
      if (query != null && !query.isEmpty()) {
         List<String> pairs = Arrays.asList(query.split("&"));
         encodedQuery = Strings.joinWith("&", Lists.mapList(new Mapper<String, String>() {
            public String apply(String queryPiece) {
               // Only the first '=' splits a pair, so 'a=x=y' keeps the name 'a' and encodes
               // 'x=y'; a piece without '=' is encoded whole.
               int position = queryPiece.indexOf('=');

               if (position == -1) {
                  return encodeUrlPath(queryPiece);
               } else {
                  String name = queryPiece.substring(0, position);
                  String value = queryPiece.substring(position + 1);
                  return name + '=' + encodeUrlPath(value);
               }
            }
         }, pairs));
      }
      int port = fixedURL.getPort();
      String ref = fixedURL.getRef();

      // The candidates, in order, are: encoded path with raw query, raw path with raw query, and
      // encoded path with encoded query. With no query, the third candidate gets an empty one,
      // which buildUrl turns into a trailing '?'.
      return Alternatives.accumulateResults(lazyBuildUrl(urlProtocol, host, port, query, encodedPath, ref),
                         lazyBuildUrl(urlProtocol, host, port, query, file, ref),
                         lazyBuildUrl(urlProtocol, host, port, encodedQuery, encodedPath, ref)).
               apply(Unit.INSTANCE).
               withError("Failure to fix an illegal URL: " + fixedURL).
               reportErrors(LogConsumers.errorLines(log)).
               orValue(fixedURL);

   }

   private static boolean isValidUri(final URL url) {
      try {
         url.toURI();
         return true;
      } catch (URISyntaxException e) {
         return false;
      }
   }

   /**
    * Defers building until get is called. The query comes before the file in this signature but is
    * passed to buildUrl in buildUrl's own order.
    */
   private static Thunk<Validated<URL>> lazyBuildUrl(final String protocol, final String host, final int port, final String query, final String file, final String ref) {
      return new Thunk<Validated<URL>> (){
         public Validated<URL> get() {
            return buildUrl(protocol, host, port, file, query, ref).filter(isValidUrl);
         }
      };
   }

   private static String encodeUrlPath(String input) {
      if (input == null) {
         return "";
      }
      return UrlEncoder.encodeString(input, Encodings.DEFAULT_CHARSET);
   }
   
   
   static Validated<URL> buildUrl(String protocol, String host, int port, String file, String query, String ref) {
      // With file '/a', query 'x=1' and ref 'top', the path is '/a?x=1#top'; a port of -1 keeps
      // the protocol's default port.
      final String path = file + (query != null ? "?" + query : "") + (ref != null ? "#" + ref : "");
      try {
         return Validated.ofValue(new URL(protocol, host, port, path));
      } catch (MalformedURLException e) {
         return Validated.fromThrowable(e);
      }
   }
}
