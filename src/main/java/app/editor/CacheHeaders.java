package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * This class handles and retrieves the useful HTTP headers when communicating with a webserver using web standards. 
 */
public final class CacheHeaders {

   private static final Log log = LogFactory.getLog(CacheHeaders.class);
   public static final HttpDateFormat DATE_FORMAT = HttpDateFormat.create("EEE, dd MMM yyyy HH:mm:ss z");
   
   /**
    * Not intended for instantiation.
    */
   private CacheHeaders() { }

   public static final Mapper<Token, Boolean> isImageType = new Mapper<Token, Boolean>(){
      public Boolean apply(Token token){
         return token.toString().startsWith("image/");
      }
   };
   
   public static final Mapper<Token, Boolean> isJarType = new Mapper<Token, Boolean>(){
      public Boolean apply(Token token){
         return token.toString().equals("application/java-archive");
      }
   };
   
   /**
    * Creates a credentials dialog, filled in from the authentication details where they are available.
    * @param requestContext  The authentication details.
    * @param requestedUrl    The URL that was requested.
    * @param challenge       The authentication challenge.
    */
   public static CredentialsDialog createCredentialsDialog(Authentication requestContext, String requestedUrl, String challenge) {
      CredentialsDialog ret = new CredentialsDialog(requestedUrl, challenge);
      
      if (requestContext instanceof BaseEntry) {
         BaseEntry entry = (BaseEntry) requestContext;
         String tag = "";
         if (requestContext instanceof AuthCredentials) {
            AuthCredentials authContext = (AuthCredentials) requestContext;
            tag = authContext.tag;
         }
         ret.fillFields(entry.key, entry.value, tag);
      }
      
      return ret;
   }
   
   /**
    * Returns the expiration date of a HTTP response, from HTTP headers.
    * @param response The HTTP response.
    * @return The date this response expires.
    */
   public static Date getExpirationDate(CachedHttpResponse response) {
      // Is it a local file? If it is just cache it.
      boolean isLocalFile = response instanceof UrlStreamLoader && UrlEncoder.isFileLikeProtocol(((UrlStreamLoader) response).getUrl().getProtocol());
      if (isLocalFile) return null;
      
      Date result = null;

      List<String> cacheControl = response.getResponseHeaders("Cache-Control");
      String date = response.getResponseHeader("Expires");
      if (date != null) {
         try {
            // An Expires date that is already in the past is kept too: the response is then
            // expired at once, unless a Cache-Control max-age below says otherwise.
            result = DATE_FORMAT.parse(date.toLowerCase());
         } catch (Exception e) {
            log.debug("Exception encountered attempting to parse expiration date from HTTP headers", e);
         }
      }

      // The first Cache-Control max-age that parses wins over Expires. For example, "max-age=60,
      // public" gives the current time plus 60000 ms.
      for (String expression : cacheControl) {
         expression = expression.toLowerCase();
         String time = null;
         int index = expression.indexOf("max-age=");
         if (index >= 0) {
            // The offset 8 is the length of "max-age=", so the substring starts right at the
            // number.
            index += 8;
            int finish = expression.indexOf(',', index);
            if (finish < 0) finish = expression.length();
            time = expression.substring(index, finish);
         }
         if (time != null) {
            try {
               int seconds = Integer.parseInt(time);
               // Multiplying by 1000L promotes the calculation to long, so large max-age values do
               // not overflow int.
               return new Date(System.currentTimeMillis() + seconds * 1000L);
            } catch (Exception e) {
               log.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
            }
         }
      }
      
      if(date != null){
         return result;
      }

      return null;
   }
   
   /**
    * Writes the response body to <code>documentCallback</code> using the response charset, or
    * the platform default if the response charset is not supported.
    */
   public static void deliverBody(CachedHttpResponse response, HTTPHeaders theHeaders, HTTPRequestCallback documentCallback) {
      try {
         byte[] body = response.getBody();
         if (body != null) {
            String charset = response.getCharset();
            String bodyContent;
            try {
               bodyContent = new String(body, charset);
            } catch (UnsupportedEncodingException e) {
               // Falls back to the platform default charset.
               bodyContent = new String(body);
            }
            documentCallback.setResponse(theHeaders, bodyContent);
         }
      } catch (IOException e) {
         log.error("Failed to retrieve body content.", e);
      }
   }
   
   public static String getConfigString(EditorController context){
      Checks.requireNonNull(context);
      return context.getConfig().getUploadFileFieldName();
   }

   public static boolean looksLikeHtml(InputStream inStream) throws IOException {
      // The check only works on streams that support mark and already have bytes available;
      // otherwise it returns false. Reading one byte and then resetting leaves the stream position
      // unchanged for the caller.
      if ((inStream.available() > 0) && (inStream.markSupported())) {
         inStream.mark(1);
         int first = inStream.read();
         inStream.reset();
         if (first == '<') {
            log.error("Detected an image that looks suspiciously like HTML. The server is probably returning 200 OK instead of 404 NOT FOUND.");
            return true;
         }
      }

      return false;
   }
}
