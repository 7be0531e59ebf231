package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.IdentityContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.JarFileConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.jar.JarFile;

/**
 * Retrieves content over HTTP and keeps it in a local cache. Cached content that has not expired is used directly;
 * expired content is revalidated with the server before the cached copy is reused.
 */
public class CachedHttpManager
   implements HttpImageManager,         
              HttpInputStreamManager,   
              HttpJarManager,           
              HttpTextManager,           
              HttpCacheManager         {     
   static final Log log = LogFactory.getLog(CachedHttpManager.class);
   
   private CachedHttpResponse response;
   private ContentCache cache;
   /**
    * The field is static, so the callback applies to every manager in the JVM.
    */
   private static HTTPUrlCallback urlCallback;
   private EditorController context;
   
   public static final Mapper<URL, Validated<CachedHttpResponse>> responseMapper = new Mapper<URL, Validated<CachedHttpResponse>>(){
      public Validated<CachedHttpResponse> apply(final URL url) {
         return fetch(url);
      }
   };
   
   /**
    * Wraps the response in a Validated value. Any 2xx status code gives the response itself, other
    * codes give an error whose text is the code, for example "404". An exception thrown while
    * sending gives an error built from that exception.
    */
   public static Validated<CachedHttpResponse> fetch(final URL url){
      try{
         // A fresh manager is created for each call, so concurrent fetches do not share the
         // response field.
         CachedHttpResponse response = new CachedHttpManager().requestResponse(url);
         return response.getStatusCodeFuture().flatMap(new Mapper<Integer, Validated<CachedHttpResponse>>(){
               public Validated<CachedHttpResponse> apply(Integer statusCode){               
                  if(statusCode >= 200 && statusCode < 300){
                     return Validated.ofValue(response);
                  }
                  return Validated.emptyWithError(statusCode + "");
               }
            }
         );
      }catch(Exception e){
         return Validated.fromThrowable(e);
      }
   }
         
   /**
    * Constructs a cached HTTP manager with the default disk cache.
    */
   public CachedHttpManager() {
      // Uses the shared ContentCache instance, so all managers built this way read and write the
      // same cache.
      this(ContentCache.getInstance());
   }
   
   /**
    * Constructs a cached HTTP manager with the default disk cache for the given editor controller.
    * @param context The editor controller.
    */
   public CachedHttpManager(EditorController context) {
      this();
      this.context = context;
   }

   private CachedHttpManager(ContentCache cache) {
      this.cache = cache;
   }

   /**
    * Sets the URL callback.
    * @param callback The HTTP URL callback.
    */
   public static void setUrlCallback(final HTTPUrlCallback callback) {
      urlCallback = callback;
   }

   /**
    * @return The URL callback object.
    */
   public static HTTPUrlCallback getUrlCallback() {
      return urlCallback;
   }

   /**
    * Allows setting of HTTP header-properties (name/value pairs) to be set and used in future HTTP requests.
    * @param key The header key.
    * @param value The header value.
    */
   public static synchronized void setProperty(final String key, final String value) {
      // Header values are stored in shared static state and therefore apply to all later requests.
      // The method is synchronized because of that sharing.
      AbstractHttpResource.setCookies(key, value);
   }

   public static void notifyImageLoaded(final ImageCallback callback, final Image image, final boolean loaded){
      // The callback is delivered through Dispatch rather than directly on the download thread.
      Dispatch.runNowOrLater(new ThunkAction() {
         public void run() {
            callback.imageLoaded(image, loaded);
         }
      });
   }
   
   /**
    * Stores the response in the shared response field as a side effect. Methods that read it
    * later, such as getStatusLine and getHeader, see whichever request ran last on this instance.
    */
   private CachedHttpResponse requestResponse(URL url){
      sendRequest(url, null, Collections.<NameValuePair>emptyList());
      return this.response;
   }
   
   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#get(java.net.URL, java.util.List)
    */
   @Override
   public HttpResponse get(URL url, List<NameValuePair> headers) {
      sendRequest(url, null, headers);
      return this.response;
   }

   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#post(java.net.URL, java.lang.String, com.lorvoria.editlive.http.manager.NameValuePair[])
    */
   @Override
   public HttpResponse post(URL url, String domain, NameValuePair... formdata) {
      return post(url, domain, Arrays.asList(formdata), Collections.<NameValuePair>emptyList());
   }

   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#post(java.net.URL, java.lang.String, java.util.List, java.util.List)
    */
   @Override
   public HttpResponse post(URL url, String domain, List<NameValuePair> formFields, List<NameValuePair> headers) {
	this.response = new PostRequest(context, UrlFixer.fixUrl(url, RuntimePlatform.platform), formFields, headers);
      return this.response;
   }
   
   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#postFile(java.net.URL, java.io.File)
    */
   public HttpResponse postFile(URL url, File file) {      
      // The file field's name comes from the editor configuration, so this overload needs a non-null context;
      // CacheHeaders.getConfigString checks that it is not null.
      sendFile(context, url, file, CacheHeaders.getConfigString(context), Collections.<NameValuePair>emptyList(), Collections.<NameValuePair>emptyList());
      return this.response;
   }

   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#postFile(java.net.URL, java.io.File, java.lang.String, java.util.List, java.util.List)
    */
   @Override
   public HttpResponse postFile(URL url, File file, String domain, List<NameValuePair> headers, List<NameValuePair> formData) {
      // Headers from the editor's request callback are appended after the caller's headers. Each
      // header is a two-element array in name, value order.
      final HTTPRequestCallback requestCallback = this.context.getRequestCallback();
      if (requestCallback != null) 
         headers = Lists.concat(headers, Lists.mapList(new Mapper<String[], NameValuePair>() {
           public NameValuePair apply(String[] pair) {
              return new NameValuePair(pair[0], pair[1]);
           }
         }, requestCallback.getRequestHeaders(file.getPath()).getHeaders()));               
      sendFile(context, url, file, domain, formData, headers);        
      return this.response;
   }

   /* (non-Javadoc)
    * @see com.lorvoria.editlive.http.manager.HttpManager#putFile(java.net.URL, java.io.File)
    */
   public HttpResponse putFile(URL url, File file) {
      throw new UnsupportedOperationException("PUT not supported");
   }
   
   private void   sendRequest(URL aURL, Date aDate, List<NameValuePair> headers) {
	  this.response = new UrlStreamLoader(UrlFixer.fixUrl(aURL, RuntimePlatform.platform), aDate, false, headers);
   }
   
   public String getXMLString(URL url) {
      return getContent(url, String.class, new StringConverter(true));
   }
   
   public String getString(URL url) {
      return getContent(url, String.class, new StringConverter(false));
   }

   /**
    * Retrieve the the image from the server if it has been changed since the current date or return the image that is in local cache if the
    * server doesn't have a newer image.
    * @param url The url to retrieve the image from.
    * @return The image that is retrieved from the server. Or null if the image could not be found on the server.
    */
   public Image getImage(URL url) {
      return getContent(url, Image.class, new ImageConverter());
   }

   /**
    * Retrieves an input stream from the server if it has changed since the current date or return an
    * input stream of the current cached content if the server doesn't have a new version.
    *
    * @param url    The url to retrieve the input stream from.
    * @return the <code>InputStream</code> retrieved from <code>url</code> or <code>null</code> if it could not be found.
    */
   public InputStream getInputStream(URL url) {
      return getContent(url, InputStream.class, new IdentityContentConverter());
   }

   /**
    * Retrieves a JAR file from the server if it has changed since the current date or returns an
    * open handle to the current cached content if the server doesn't have a new version.
    *
    *
    * @param url    The url to retrieve the JAR file from.
    * @return the <code>JarFile</code> retrieved from the <code>url</code> or <code>null</code> if it could not be found.
    */
   public JarFile getJarFile(URL url) {
      return getContent(url, JarFile.class, new JarFileConverter());
   }

   /**
    * Retrieve the the image from the server if it has been changed since the current date or return the image that is in local cache if the
    * server doesn't have a newer image. This method returns immediately while the image is downloaded in another thread. It is non-blocking.
    * @param url The url to retrieve the image from.
    */
   public void getImageAsync(final URL url, final ImageCallback callback) {
      BackgroundRunner.startThread(SafeExecution.guardAction(new ThunkAction() {
         public void run() {
            Image image = null;
            boolean error = false;
            if (url != null) {
               // Locking on the interned URL string means threads loading the same URL run one
               // after another, so the second one can be served from the cache. Different URLs
               // still load in parallel.
               synchronized(url.toExternalForm().intern()) {
                  try {
                     image = getImage(url);
                     MediaTracker tracker = ImageUtils.loadImage(image);
                     if (tracker != null) error = tracker.isErrorAny();
                     // An image that the MediaTracker reports as errored is dropped, so the
                     // callback receives null with the error flag set.
                     if (error) image = null;
                  } catch (final Throwable e) {
                     ExceptionUtil.rethrowFatal(e);
                     if (e instanceof IllegalStateException && e.getMessage().contains("forbid thread creation in disposed TG")) {
                        // Exceptional case where we can safely ignore the exception.
                        log.debug("Image downloaded successfully, but ThreadGroup has been disposed. Applet is likely shutting down.");
                        // Returning here skips the callback entirely.
                        return;
                     }
                     log.debug("Unable to download image", e);
                 }
               }
            }
            // Also runs after a null URL or a logged failure. In that case the image is null and
            // error stays false unless the tracker flagged it.
            notifyImageLoaded(callback, image, error);
         }
      }));
   }
   
   /* (non-Javadoc)
    * @see app.editor.HttpCacheManager#getStatusLine()
    */
   public final String getStatusLine() {
      // Before any request has been made, this returns an empty string instead of failing.
      if (this.response == null) return "";
      return this.response.getResponseCode() + " " + this.response.getResponseMessage();
   }

   /* (non-Javadoc)
    * @see app.editor.HttpCacheManager#getEncoding()
    */
   public final String getEncoding() {
      // Before any request has been made, this falls back to the JVM default file encoding.
      if (this.response == null) return System.getProperty("file.encoding");
      return this.response.getCharset();
   }

   /* (non-Javadoc)
    * @see app.editor.HttpCacheManager#getHeader(java.lang.String)
    */
   public final String getHeader(String key) {
      // Unlike the two methods above, this one has no guard and assumes a request has already been
      // made.
      return this.response.getResponseHeader(key);
   }
   
   private void sendFile(EditorController context, URL theURL, File theFile, String domain, List<NameValuePair> formData, List<NameValuePair> headers) {
      this.response = new PostRequest(context, UrlFixer.fixUrl(theURL, RuntimePlatform.platform), theFile, domain, headers, formData);
   }
   
   /**
    * Cached content is used without contacting the server only when its data is present and it has
    * not expired. Expired items with a positive last-modified time turn into a conditional request
    * carrying that date, while every other case downloads the content again. Any failure while
    * reading the cache also falls through to a download rather than propagating.
    */
   private <T>T getContent(URL url, Class<T> type, ContentConverter<T> converter) {
      Date lastDate = null;
      CachedItem<?> item = cache.getCachedItem(url);
      try {
         if (item != null) {
            if (!item.isDataValid()) {
               if (log.isDebugEnabled()) log.debug("Cached data is missing, redownloading. URL: " + url + " cache file: " + item.getCacheFile());
            } else if (!item.isExpired()) {
                 return readCachedContent(url, item, type);
            } else if (item.getLastModified() > 0) {
               lastDate = new Date(item.getLastModified());
               if (log.isDebugEnabled()) log.debug("Cached object has expired, sending conditional get with date " + lastDate);
            } else {
               log.debug("Cached object with invalid date has expired, redownloading " + url);
            }
         }
      } catch (Throwable t) {
         log.error("Unable to read cached data, redownloading " + url);
         log.debug("Unable to read cached data: ", t);
      }

      return downloadContent(url, type, converter, lastDate, item);
   }

   /**
    * Returns null when the request or conversion fails, and callers such as getImage pass that
    * null on as "not found".
    */
   private <T>T downloadContent(URL url, Class<T> type, ContentConverter<T> contentConverter, Date lastDate, CachedItem<?> item) throws ThreadDeath {
      try {
         final CachedHttpResponse response = new UrlStreamLoader(UrlFixer.fixUrl(url, RuntimePlatform.platform), lastDate, false, Collections.<NameValuePair>emptyList());
         this.response = response;
         // When a cached item exists, a not-modified reply or a Content-Length of 0 is treated as
         // "unchanged". In that case only the expiry is refreshed and the cached copy is returned,
         // so an empty body never overwrites cached data.
         if (item != null && (response.isNotModified() || hasEmptyContentLength(response))) {
            log.debug("Cached object has not changed on the server, updating expiry date");
            ContentCache.setExpiry(item, CacheHeaders.getExpirationDate(response));
            try {
               return readCachedContent(url, item, type);
            } catch (NullPointerException e) {
               log.debug("Unable to read cache data, redownloading", e);
               cache.removeEntry(url);
               // The entry is removed before retrying, so the recursive getContent finds no cached
               // item and does a plain download. That download sends no conditional date and
               // cannot come back here.
               return getContent(url, type, contentConverter);
            }
         }
         // The charset has to be set before cache.load so that text converters decode the body
         // with the encoding from the response.
         contentConverter.setCharset(response.getCharset());
         Date expiry = CacheHeaders.getExpirationDate(response);
         return cache.load(url, response.getInputStream(), contentConverter, expiry);
      } catch (Throwable t) {
         // Fatal throwables are rethrown first, and every other failure is logged and turned into
         // a null return.
         ExceptionUtil.rethrowFatal(t);
         log.error("Failed to read data when downloading from: " + url, t);
      }

      return null;
   }

   private boolean hasEmptyContentLength(CachedHttpResponse response) {
      try {
         final String contentLength = response.getResponseHeader("Content-Length");
         if (contentLength != null) {
            final int contentLengthInt = Integer.parseInt(contentLength);
            if (contentLengthInt == 0) {
               return true;
            }
         }
         return false;
      } catch (NumberFormatException e) {
         log.debug("Unable to parse content length response header");
         return false;
      }
   }

   private static <T> T readCachedContent(URL url, CachedItem<?> item, Class<T> type) throws IOException {
      Object result = item.getObject();
      // Logging is skipped for local-protocol URLs so that cache hits for local files do not flood
      // the debug log.
      if (log.isDebugEnabled() && !UrlEncoder.isFileLikeProtocol(url.getProtocol())) log.debug("Using cached response for: " + url);
      // Returns null when the cached object is not of the requested type.
      return TypeCasts.castOrNull(result, type);
   }

   @Override
   public HttpResponse headRequest(final URL url) {
	   response = new UrlHeadChecker(UrlFixer.fixUrl(url, RuntimePlatform.platform));
	   return response;
   }

   @Override
   public HttpResponse get(final URL url) {
      return requestResponse(url);
   }


}
