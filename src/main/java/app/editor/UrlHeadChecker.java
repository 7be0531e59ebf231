/*
 * Sends a HEAD request during construction and attaches the connection to the inherited resource
 * state, so callers learn about the target from that connection rather than from a body. Opening
 * uses no if-modified-since date and passes false for the cache flag.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Sends an HTTP HEAD request to the URL specified and creates
 * the resulting connection instance.
 */
public final class UrlHeadChecker extends AbstractHttpResource {
    final static Log log = LogFactory.getLog(UrlHeadChecker.class);

    public UrlHeadChecker(URL url) {
        super(url);

        Maybe<URLConnection> connection = HttpConnections.openConnection(this.url, HttpMethods.HttpMethod.HEAD, Maybe.<Date>empty(), false);
        attachConnection(connection);
        // connect is the call that sends the HEAD request, so the request properties are logged
        // before it and the response header fields after it.
        connection.forEachChecked(new ThrowingConsumer<URLConnection, RuntimeException>() {
            @Override
            public void accept(URLConnection con) {
                try {
                    log.debug("HTTP request headers: " + con.getRequestProperties());
                    con.connect();
                    log.debug("HTTP response headers: " +
                            con.getHeaderFields());
                }
                catch (IOException e) {
                    log.debug("Exception while trying to connect to URL", e);
                    // a local file that is not there has no connection, so it counts as not found
                    if (!(con instanceof HttpURLConnection)) {
                        UrlHeadChecker.this.connection = null;
                    }
                }
                finally {
                    // HTTP connections are disconnected whether or not connect succeeded, and an
                    // HTTP failure keeps the connection attached, unlike the non-HTTP case above.
                    if (con instanceof HttpURLConnection) {
                        ((HttpURLConnection)con).disconnect();
                    }
                }
            }
        });
    }
}
