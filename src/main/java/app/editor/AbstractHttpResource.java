package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogConsumers;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Common base for all HTTP response intercepting classes. */
public abstract class AbstractHttpResource implements CachedHttpResponse {

    /** Logger for this instance. */
    private static final Log LOG = LogFactory.getLog(AbstractHttpResource.class);

    /** The requested URL. */
    protected final URL url;
    /** Stream to the resource located at url. */
    protected InputStream inputStream;
    /** Cookie value sent to hosts matching the cookie domain. */
    protected static String cookieValue;
    /** Domain the cookie value applies to. */
    protected static String cookieDomain;
    /** Connection opened, for reading header information. */
    protected URLConnection connection;

    /**
     * Holds a reference to this resource while it is still being constructed; the text is only
     * read when getResponseBody is called.
     */
    private final TextResponse bodyReader = new TextResponse(this);

    /**
     * Creates a resource for the given URL.
     * If a URL callback has been registered, the URL is transformed by it first;
     * otherwise the given URL is used unchanged.
     * @param name A URL which may be transformed by the registered URL callback before resolution.
     */
    public AbstractHttpResource(final URL name) {
        // A null callback leaves the URL unchanged; otherwise the transformed URL is stored and
        // used for the request and for cookie matching.
        this.url = CachedHttpManager.getUrlCallback() == null ? name : CachedHttpManager.getUrlCallback().transformUrl(name);
        //correctly set up the authenticator
        if ("false".equalsIgnoreCase(System.getProperty("Lorvoria.useLorvoriaAuthentication"))) {
            // Authenticator.setDefault is process-wide, so every construction resets
            // authentication for all connections in the JVM. Only the property value "false", in
            // any case, removes it; unset or any other value installs the prompting authenticator.
            Authenticator.setDefault(null);
        } else {
            Authenticator.setDefault(new PromptAuthenticator());
        }
    }

    /** {@inheritDoc} */
	@Override
	public InputStream getInputStream() {
		// Returns the stream as last set: null if none was opened, or an in-memory copy once
		// getBody has run.
		return inputStream;
	}

	/** {@inheritDoc} */
	@Override
	public final byte[] getBody() throws IOException {
		// Null when no response stream was opened.
		if (inputStream == null) return null;
		// Reading drains the stream, so the bytes are wrapped in a fresh in-memory stream; later
		// getBody or getInputStream calls see the same body again instead of an exhausted stream.
		byte[] body = StreamUtils.readBytes(inputStream);
		inputStream = new ByteArrayInputStream(body);
		return body;
	}

    /** {@inheritDoc} */
    @Override
    public String getResponseBody() {
        return bodyReader.readText();
    }

    /** {@inheritDoc} */
    @Override
    public int getResponseCode() {
        // Falls back to 404 when the status code cannot be obtained.
        return getStatusCodeFuture().withError("Failed to obtain valid response code, assuming 404.").reportErrors(LogConsumers.debugLines(LOG)).orValue(HttpURLConnection.HTTP_NOT_FOUND);
    }

    /** {@inheritDoc} */
    @Override
    public String getResponseMessage() {

        // The cast is only tried for http and https URLs; other protocols report OK whenever a
        // connection exists.
        if (connection != null && url.getProtocol().startsWith("http")) {
            try {
                return ((HttpURLConnection) connection).getResponseMessage();
            } catch (IOException e) {
                LOG.error("Failed to obtain valid response message, assuming 'Not Found'.");
                return "Not Found";
            }
        } else {
            return connection != null ? "OK" : "Not Found";
        }

    }

    /** {@inheritDoc} */
    @Override
    public String getCharset() {
        // An empty content type is passed instead of null when there is no connection.
        return CharsetResolver.charsetFromContentType(connection == null ? "" : connection.getContentType()).toString();
    }

    /**
     * Determines if the request has been answered properly by a response of 304 - Not Modified.
    */
    @Override
    public boolean isNotModified() {
        // A CachedUrlConnection counts as not modified without any network check.
        if (connection instanceof CachedUrlConnection) {
            return true;
        } else if (connection instanceof HttpURLConnection) {
            try {
                // getResponseCode performs the request if it has not happened yet; an IOException
                // is read as modified.
                return ((HttpURLConnection)connection).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the given domain and cookie for later use in subsequent requests
	 * with the same domain.
	 */
	public static void setCookies(final String domain, final String cookie) {
        LOG.debug("Setting cookies for domain " + domain);
        // Both values are static, so the latest call replaces the cookie for every resource and
        // every later connection, whatever domain was set before.
        cookieValue  = cookie;
		cookieDomain = domain;
	}

    /** Returns the requested URL. */
    public final URL getUrl() {
        return url;
    }

    /**
     * Return a result that delivers information about the status code, or an empty result
     * with an error about the inability to retrieve it.
     */
    @Override
    public final Validated<Integer> getStatusCodeFuture() {
        int status;
        // An existing non-HTTP connection is reported as 200, matching the "OK" from
        // getResponseMessage.
        if (connection != null && url.getProtocol().startsWith("http")) {
            try {
                status = ((HttpURLConnection) connection).getResponseCode();
                return Validated.ofValue(status);
            } catch (IOException e) {
                // The exception's own message is replaced by this fixed text.
                return Validated.<Integer>fromThrowable(e).replaceErrors(Collections.singletonList("Unable to get response code."));
            }
        } else {
            if (connection == null) {
                return Validated.emptyWithError("Unable to get response code - connection was null.");
            } else {
                return Validated.ofValue(HttpURLConnection.HTTP_OK);
            }
        }

    }

    /**
     * Set the connection, if one was established. The connection may be empty
     * when opening it failed.
     */
    protected final void attachConnection(final Maybe<URLConnection> m) {
        // An empty Maybe leaves connection unchanged, so it stays null after a failed open.
        m.forEachChecked(new ThrowingConsumer<URLConnection, RuntimeException>() {
            @Override
            public void accept(final URLConnection conn) {
                connection = conn;
            }
        });
    }

    /**
	 * Allows us to replace the standard internal AuthenticationProvider that
	 * the JVM uses.
	 */
	static final class PromptAuthenticator extends Authenticator {

        public PromptAuthenticator() {}

        /** Obtains the user's credentials for the requesting prompt. */
        @Override
		protected final PasswordAuthentication getPasswordAuthentication() {
			RealmAuthenticator authenticator = RealmAuthenticator.getInstance();
			String message = ResourceStrings.getFormatted(304, getRequestingPrompt());
            BaseEntry entry;
			// When no entry is returned, empty credentials are supplied rather than null.
			if ((entry = (BaseEntry) authenticator.authenticate(getRequestingPrompt(), message)) == null) {
				return new PasswordAuthentication("", "".toCharArray());
			}
			return new PasswordAuthentication(entry.key, entry.value.toCharArray());
		}
	}

    /** {@inheritDoc} */
    @Override
    public String getResponseHeader(final String key) {
        // get all header values for the given key, and return a string made of them all concatenated.
        return getHeaderList(key).get();
    }

    /** {@inheritDoc} */
    @Override
    public final Maybe<String> getHeaderList(final String key) {
        List<String> values = getHeaderMap().get(key);
        // A missing key and a key with no values both give an empty result. Several values are
        // joined, e.g. "a" and "b" give "a, b".
        if (values == null || values.isEmpty()) return Maybe.empty();
        String joined = Strings.joinWith(", ", values);
        return Maybe.some(joined);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getResponseHeaders(final String key) {
        List<String> value = getHeaderMap().get(key);
        // Never returns null; an absent key gives an empty immutable list.
        return value == null ? Collections.<String>emptyList() : value;
    }

    /**
     * Retrieve the underlying map of headers, computed lazily on first use.
     */
    private Map<String, List<String>> getHeaderMap() {
        // Built once from the connection on first use, so connection must be set before the first
        // header lookup.
        return headerMapCache.get();
    }

    /**
     * Lazily computed map of the connection's response headers.
     */
    private final Thunk<Map<String, List<String>>> headerMapCache = Memoize.memoizeLazy(new HeaderMapSupplier(this));

    /** {@inheritDoc} */
    @Override
    public List<String> getResponseHeaderNames() {
        // Copied so callers cannot change the key set of the cached map.
        return new LinkedList<String>(getHeaderMap().keySet());
    }
}
