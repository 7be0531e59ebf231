package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Reusable methods certain downloading classes can use when interacting with HTTP APIs. */
public final class HttpConnections {

    /** Supress <code>HttpConnections</code> constructor. */
    private HttpConnections() {}

    /** Logger for the <code>HttpConnections</code> static class. */
    private static final Log LOG = LogFactory.getLog(HttpConnections.class);

    /**
     * Write the headers found on the connection across to the request callback
     * registered with the EditorController. Only done for http URLs.
     */
    static void forwardHeaders(final URLConnection connection, final EditorController controller,
            final URL url, final CachedHttpResponse response) {
        HTTPRequestCallback callback = controller.getRequestCallback();
        // Only plain "http" matches, so https responses are not forwarded; nothing happens without
        // a registered callback.
        if (callback != null && "http".equals(url.getProtocol())) {
            HTTPHeaders headers = new HTTPHeaders();
            // Each value becomes its own header, so repeated headers stay separate; the null-keyed
            // status line entry is passed on too.
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                List<String> values = entry.getValue();
                for (String value : values) {
                    headers.addRequestHeader(entry.getKey(), value);
                }
            }
            CacheHeaders.deliverBody(response, headers, callback);
        }
    }

    /**
     * Open a connection to the given URL. The connection will have output and
     * input enabled, redirections followed, and the given method set.
     *
     * @param url The url to open a connection to.
     * @param method The method to use on it, eg. GET, POST, HEAD, etc.
     * @param modSinceDate An optional If-Modified-Since header, to partially validate returned content.
     * @param useCaches Whether to use the internal URLConnection cache.
     * @return An opened URLConnection, or nothing if the URL could not be connected to. Some exceptions are swallowed,
     *         and logged in this case.
     */
    public static Maybe<URLConnection> openConnection(
            final URL url, final HttpMethods.HttpMethod method, final Maybe<Date> modSinceDate, final boolean useCaches) {

        URLConnection oc;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Connecting with method " + method + " using OracleOperation to: " + url);
            }

            // Set-up for redirected responses
            HttpURLConnection.setFollowRedirects(true);

            // setFollowRedirects is a static JVM-wide setting; it is applied before opening so
            // this and every later HttpURLConnection follows redirects.
            oc = url.openConnection();

            /** Set the content language to the current locale. */
            oc.setRequestProperty("Content-Language", ResourceStrings.getLocale().toString());

            /** Set the HTTP/1.0 connection property */
            oc.setRequestProperty("Pragma", "cache");

            /** Set the HTTP/1.1 connection property */
            oc.setRequestProperty("Cache-Control", "public");

            //some request parameter info
            for (Date date : modSinceDate) {
                // Sends one If-Modified-Since header when a date is given; an empty Maybe sends
                // none.
                oc.addRequestProperty("If-Modified-Since", CacheHeaders.DATE_FORMAT.format(date));
            }

            if (oc instanceof HttpURLConnection) {
                HttpURLConnection connection = (HttpURLConnection)oc;
                // The method can only be set on HTTP connections; for other protocols it is
                // ignored.
                connection.setRequestMethod(method.toString());
                connection.setInstanceFollowRedirects(true);
            }
            // Write into the connection
            oc.setDoOutput(true);
            // Output is enabled for every method. On HttpURLConnection, opening the output stream
            // of a GET turns it into a POST.
            oc.setDoInput(true);
            oc.setAllowUserInteraction(true);
            // These settings only take effect before connecting, which happens later when a stream
            // is opened.
            oc.setUseCaches(useCaches);

            // Send the stored cookies when the host matches the cookie domain.
            URL lookup = url;

            String cookieDomain = AbstractHttpResource.cookieDomain;
            String lookupHost = lookup.getHost();
            String cookieValue = AbstractHttpResource.cookieValue;

            // Exact host match, or a leading-dot domain that the host ends with.
            boolean attachCookies = cookieDomain != null && (cookieDomain.equals(lookupHost) ||
                    cookieDomain.startsWith(".") && lookupHost.endsWith(cookieDomain));

            if (attachCookies) oc.setRequestProperty("Cookie", cookieValue);


            // Time out the connection after 5 seconds.
            // This does not affect the wait-time for data.
            oc.setConnectTimeout(5000);

        } catch(IOException ioe) {
            LOG.error("Failed to open connection stream to '" + url + "'.", ioe);
            // Any IOException while opening or configuring is logged and becomes an empty result,
            // which callers must check.
            return Maybe.empty();
        }

        // Configured but not yet connected.
        return Maybe.some(oc);
    }

}
