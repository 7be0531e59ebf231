/*
 * Opens an input stream for a URL during construction and stores it in the inherited inputStream
 * field. File-like URLs are opened directly through URL.openStream. All other URLs get a GET
 * connection carrying the optional if-modified-since date, the cache flag and the extra request
 * headers. The stream comes from streamOpener, which debug logging may wrap with a counting
 * wrapper. IO failures are logged rather than thrown.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UrlStreamLoader extends AbstractHttpResource {
    private static Log log = LogFactory.getLog(UrlStreamLoader.class);

    private final Maybe<Date> ifModifiedSince;
    private final boolean allowCache;
    private final List<NameValuePair> requestHeaders;
    /**
     * The default opener reads the connection's own input stream, and the constructor may replace
     * it on this instance only.
     */
    private ThrowingFunction<URLConnection, InputStream, IOException> streamOpener = new ThrowingFunction<URLConnection, InputStream, IOException>() {
        @Override
        public InputStream apply(URLConnection o) throws IOException {
            return o.getInputStream();
        }
    };

    /**
     * Create a new UrlStreamLoader with no modification date, caching allowed
     * and no extra request headers.
     * @param url The URL to retrieve.
     */
    public UrlStreamLoader(URL url) {
        this(url, null, true, Collections.<NameValuePair>emptyList());
    }

    public UrlStreamLoader(URL url, Date ifModifiedSince, boolean allowCache, List<NameValuePair> requestHeaders) {
        super(url);
        this.requestHeaders = requestHeaders;
        this.ifModifiedSince = Maybe.ofNullable(ifModifiedSince);
        this.allowCache = allowCache;
        boolean fromFile = false;
        if (UrlEncoder.isFileLikeProtocol(this.url.getProtocol().toLowerCase())) {
            // loadFromFile always reports success, so for a file-like URL no connection is opened
            // even when reading failed.
            fromFile = loadFromFile();
        }
        if (!fromFile) {
            Maybe<URLConnection> connection = HttpConnections.openConnection(getUrl(), HttpMethods.HttpMethod.GET, this.ifModifiedSince, this.allowCache);
            for (URLConnection con : connection) {
                // addRequestProperty adds a value without replacing earlier ones, so repeated
                // names are all sent. The headers are set here, before anything below reads the
                // response.
                for (NameValuePair nvp : this.requestHeaders) {
                    con.addRequestProperty(nvp.getName(), nvp.getValue());
                }
            }
            attachConnection(connection);
            if (connection.isPresent()) {
                try {
                    if(log.isDebugEnabled()) {
                        log.debug("Retrieving InputStream from oracle connection. HTTP request headers: " +
                             this.connection.getRequestProperties());
                        // Reading response headers makes the connection send the request, so with
                        // debug logging on, the request goes out here rather than at streamOpener.
                        String contentType = this.connection.getHeaderField("Content-Type");
                        // A missing Content-Length gives -1, which is below the size limit, so
                        // such bodies are still wrapped.
                        int contentLength = this.connection.getHeaderFieldInt("Content-Length", -1);

                        Maybe<Token> maybeToken = Token.parse(contentType);
                        // An unparseable Content-Type yields no token and counts as neither a jar
                        // nor an image.
                        boolean isJar = maybeToken.mapOr(CacheHeaders.isJarType, false);
                        if (isJar || this.url.toExternalForm().toLowerCase().endsWith(".jar")) {
                            log.debug("Content downloading, body not written to console as file is a jar.");
                        } else if (maybeToken.mapOr(CacheHeaders.isImageType, false)) {
                            log.debug("Content downloading, body not written to console as file is an image.");
                        } else if (contentLength > 100*1024) {
                            log.debug("Content downloading, body not written to console as file is larger than 100kb...");
                        } else {
                            this.streamOpener = TrackingInputStream.countingWrapper(streamOpener);
                        }
                    }
                    this.inputStream = streamOpener.apply(this.connection);
                    log.debug("HTTP response headers were: " +
                            this.connection.getHeaderFields());
                }
                catch (IOException e) {
                    // The failure is only logged: inputStream keeps its earlier value and the
                    // constructor still returns normally.
                    log.error("Failed to obtain input stream from '" + this.url + "'.", e);
                }
            }
        }
    }

    /**
     * Opens the stream directly from the URL, as used for file URLs.
     * @return always true
     */
    private boolean loadFromFile() {
        try {
            inputStream = url.openStream();
        } catch (Exception e) {
            log.debug("Failed to load from a file, returning null.", e);
        }
        return true;
    }

}
