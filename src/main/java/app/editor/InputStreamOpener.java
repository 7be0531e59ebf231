/*
 * Exposes opening a connection's response stream as a function that callers can wrap.
 */
package app.editor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Open input streams from oracle connections. */
final class InputStreamOpener implements ThrowingFunction<URLConnection, InputStream, IOException> {

    /** {@inheritDoc} */
    @Override
    public InputStream apply(final URLConnection oc) throws IOException {
        // Failures propagate as IOException; PostRequest then logs them and leaves inputStream
        // null.
        return oc.getInputStream();
    }

}
