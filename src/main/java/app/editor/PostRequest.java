package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** Performs a HTTP POST to the server and keeps any returned response body for later client calls. */
public class PostRequest extends AbstractHttpResource {

    /** Logger for this instance. */
    private static final Log LOG = LogFactory.getLog(PostRequest.class);


    /** Function that converts the name value pairs used by this class to ones that the MultipartEncoder can cope with. */
    private static final Mapper<NameValuePair,FormPart> partFactory = new Mapper<NameValuePair,FormPart>() {
        @Override
        public FormPart apply(final NameValuePair value) {
            String name = value.getName();
            String valueStr = value.getValue();

            Charset charset = Encodings.DEFAULT_CHARSET;
            Maybe<String> empty = Maybe.emptyString;
            // Each parameter becomes a text/plain part in the default charset with no file name.
            return FormPart.create(name, ContentType.text_plain, empty, Maybe.some(charset),
                    new TextContentWriter(valueStr, charset));
        }

    };

    /**
     * Not final: send may replace it with a counting wrapper when debug logging is on.
     */
    private ThrowingFunction<URLConnection,InputStream,IOException> inputStreamOpener = new InputStreamOpener();

    /** A separate function in case it is necessary to wrap it with a logging wrapper */
    private ThrowingFunction<URLConnection,OutputStream,IOException> outputStreamOpener = new OutputStreamOpener();

    /** The file to upload as the body. */
    private File file;

    /** Name/value parameters posted when there is no file. */
    private List<NameValuePair> parameters;

    /** The editor controller of the current editor instance - used to forward the response headers. */
    private EditorController context;

    /** HTTP header list. */
    private final List<NameValuePair> headers;

    /** The list of form parts to be posted. */
    private final List<FormPart> parts;

    /**
     * Full constructor.
     * @param controller The editor controller of the current editor instance.
     * @param name The base URL to request.
     * @param file The file to upload.
     * @param fileParameter The name of the cgi parameter associated with the file upload.
     * @param headers A list of header key/values to set on request.
     * @param fileParameters Parameters to send with the request.
     */
    public PostRequest(final EditorController controller,
            final URL name, final File file, final String fileParameter,
            final List<NameValuePair> headers, final List<NameValuePair> fileParameters) {
        super(name);
        this.file       = file;
        this.context    = controller;
        this.headers    = headers;
        // file must not be null, since its name is read here. The file part always comes before
        // the parameter parts.
        this.parts      = Prepend.prepend(
            FormPart.create(fileParameter, ContentType.application_octet_stream, Maybe.some(file.getName()), Maybe.<Charset>empty(),
                new FileContentWriter(file)),
            Lists.mapList(partFactory, fileParameters));

        // The request is sent from the constructor, so every field send uses must be assigned
        // first.
        this.send();
    }

    /**
     * Creates the request to the given URL with the given parameters.
	 * @param controller The editor controller of the current editor instance.
	 * @param name The base URL to request.
     * @param parameters Parameters to send with the request.
     * @param headers A list of header key/values to set on request.
     */
    public PostRequest(final EditorController controller,
            final URL name, final List<NameValuePair> parameters, final List<NameValuePair> headers) {
        super(name);
		this.context    = controller;
        this.parameters = parameters;
        this.headers    = headers;
        this.parts      = Collections.emptyList();

		// parts is empty here; send writes the parameters as an encoded form body instead.
		this.send();
	}

	/** Makes the request. */
	private void send() {
	    Maybe<URLConnection> ocMaybe = HttpConnections.openConnection(url, HttpMethods.HttpMethod.POST, Maybe.<Date>empty(), false);
        attachConnection(ocMaybe);
        // With no connection nothing is sent; connection stays null and getResponseCode falls back
        // to 404.
        if (ocMaybe.isEmpty()) return;

        // If we have a file, we will post it as multi part and set the appropriate content type
        if (file != null) {
            // Set the content type to be mime/multipart and the boundary marker for each section
            connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=----------------314159265358979323846");

            // Accept binary responses
            connection.setRequestProperty("Accept", "application/octet-stream");
        }

        try {
            // Caller headers are applied inside openOutputStream because request properties cannot
            // change once the connection is made.
            OutputStream os = openOutputStream();

            // Does this request not have a file associated with it?
            if (file == null) {
                String lineEnding = "=";
                StringBuilder bodyBuilder = new StringBuilder();

                // Encode as name=value pairs joined by '&'
                for(Iterator<NameValuePair> i = parameters.iterator(); i.hasNext();) {
                    NameValuePair x = i.next();

                    // Names are written as given; only values are URL-encoded.
                    bodyBuilder.append(x.getName()).append(lineEnding).append(UrlEncoder.encodeString(x.getValue(), Encodings.DEFAULT_CHARSET));
                    if (i.hasNext()) bodyBuilder.append('&');
                }

                String body = bodyBuilder.toString();

                try {
                    // The body bytes use the platform default charset.
                    os.write(body.getBytes());
                } catch(IOException ioe) {
                    LOG.error("Could not write name/value pair data to " + url, ioe);
                    // A write failure skips reading the response and forwarding headers, but the
                    // finally block still closes the stream.
                    throw new RequestException();
                } finally {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException ie) {
                        LOG.warn("Failed to close input and output streams " +
                            "from '" + (file == null ? "" : file.getAbsolutePath()) + "' " +
                            "to '" + url + "'.", ie);
                    }
                }
            } else {
                // Write the form data to the output stream
                MultipartEncoder.writeTo(os, parts);
            }

            try {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Input stream retrieved from oracle connection.");

                    // wrap the opener for debugging
                    inputStreamOpener = TrackingInputStream.countingWrapper(inputStreamOpener);
                    // Reading the header fields connects and waits for the response.
                    LOG.debug("HTTP response headers were: " + connection.getHeaderFields());
                }

                // Opening the input stream completes the request. A failure leaves inputStream
                // null, so getBody returns null.
                inputStream = inputStreamOpener.apply(connection);
            } catch (IOException e) {
                LOG.error("Failed to open a stream to receive the post response body.", e);
            }

            // Headers are forwarded even when the body stream could not be opened.
            HttpConnections.forwardHeaders(connection, context, url, this);
        } catch (RequestException re) {
            // Already logged.
        }

        // Called only for its effect: it reads the status and logs at debug level when none can be
        // obtained.
        getResponseCode();

	}

    @SuppressWarnings("synthetic-access")
    private OutputStream openOutputStream() throws RequestException {
        try {
            // Add all the specified headers
            for (NameValuePair nvp : headers) {
                // Set after the openConnection defaults, so a header of the same name such as
                // Content-Type, Cookie or Cache-Control replaces them.
                connection.setRequestProperty(nvp.getName(), nvp.getValue());
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Output stream opened with oracle connection. HTTP request headers: " + connection.getRequestProperties());

                // wrap the opener for debugging
                outputStreamOpener = RecordingOutputStream.createTeeFactory(outputStreamOpener);
            }

           return outputStreamOpener.apply(this.connection);
        } catch (IOException e) {
            LOG.error("Failed to obtain output stream to write data to " + url, e);
            // The IOException is logged here and replaced by RequestException, which send catches
            // without further logging.
            throw new RequestException();
        }
    }

}
