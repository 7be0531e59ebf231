/*
 * Exposes opening a connection's request-body stream as a function that debug logging can wrap.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

/** Open output streams from connections. */
final class OutputStreamOpener implements ThrowingFunction<URLConnection, OutputStream, IOException> {

    /** {@inheritDoc} */
    @Override
    public OutputStream apply(final URLConnection oc) throws IOException {
        // Failures propagate as IOException, which PostRequest turns into RequestException.
        return oc.getOutputStream();
    }

}
