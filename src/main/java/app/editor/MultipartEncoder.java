/*
 * Serialises a list of form parts into a form-data body with one fixed boundary. Header text is
 * encoded with Encodings.DEFAULT_CHARSET, once in the static block for the constant pieces and
 * through toBytes for each value, while each part's body comes from its own writer. writeTo writes
 * the opening delimiter, then calls writePart for each part, following each one with either a line
 * break or closing dashes, and then flushes and closes the stream.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public final class MultipartEncoder {
    private static final Log log = LogFactory.getLog(MultipartEncoder.class);

    private static final byte[] boundary; //Uses Encodings.DEFAULT_CHARSET
    private static final byte[] crlf;
    private static final byte[] quote;
    private static final byte[] dashes;

    private static final byte[] dispositionPrefix;
    private static final byte[] contentTypePrefix;
    private static final byte[] charsetPrefix;
    private static final byte[] filenamePrefix;

    private static byte[] toBytes(String s) {
        assert s != null;
        return s.getBytes(Encodings.DEFAULT_CHARSET);
    }

    static {
        boundary = toBytes("----------------314159265358979323846");
        crlf = toBytes("\r\n");
        quote = toBytes("\"");
        dashes = toBytes("--");

        dispositionPrefix = toBytes("Content-Disposition: form-data; name=");
        contentTypePrefix = toBytes("Content-Type: ");
        charsetPrefix = toBytes("; charset=");
        filenamePrefix = toBytes("; filename=");
    }

    private MultipartEncoder() { }


    /**
     * Writes a set of parts to the stream, and flushes and closes it.
     * @param ostream The stream to which the parts should be written.
     * @param parts The parts to write.
     * @throws RequestException If an error occurs writing to the stream.
     * @throws IllegalArgumentException if {@code parts} is the empty list.
     */
    public static void writeTo(OutputStream ostream, List<FormPart> parts) throws RequestException {
        // An empty list is rejected before any byte is written, and in that case the stream is
        // left open.
        if (parts.size() <= 0) {
            throw new IllegalArgumentException();
        }

        try {
            try {
                ostream.write(dashes);
                ostream.write(boundary);
                ostream.write(crlf);

                for (Iterator<FormPart> iterator = parts.iterator(); iterator.hasNext(); ) {
                    FormPart part = iterator.next();

                    writePart(ostream, part);

                    // writePart already ends with dashes plus the boundary. A CRLF here therefore
                    // starts the next part, while dashes turn the last delimiter into the closing
                    // one. With two parts, the output ends with dashes, the boundary, dashes and
                    // CRLF.
                    byte[] breaker = iterator.hasNext() ? crlf : dashes;
                    ostream.write(breaker);
                }

                ostream.write(crlf);
            } finally {
                ostream.flush();
                ostream.close();
            }
        } catch (IOException e) {
            log.error("Error posting http data", e);

            throw new RequestException();
        }
    }

    private static void writePart(OutputStream ostream, FormPart part) throws IOException {
        ostream.write(dispositionPrefix);
        writeQuoted(ostream, part.getName());

        // The Maybe is iterated, so the filename segment is written once for each value it yields
        // and is omitted when it is empty; the charsets loop below works the same way.
        for (String filename : part.getFilenames()) {
            ostream.write(filenamePrefix);
            writeQuoted(ostream, filename);
        }

        ostream.write(crlf);
        ostream.write(contentTypePrefix);
        ostream.write(toBytes(part.getContentType().label()));

        for (Charset charset : part.getCharsets()) {
            ostream.write(charsetPrefix);
            ostream.write(toBytes(charset.name()));
        }

        // The second CRLF produces the blank line that separates the part's headers from its body.
        ostream.write(crlf);
        ostream.write(crlf);

        part.getWriter().accept(ostream);

        ostream.write(crlf);
        ostream.write(dashes);
        ostream.write(boundary);
    }

    private static void writeQuoted(OutputStream ostream, String string) throws IOException {
        ostream.write(quote);
        ostream.write(toBytes(string));
        ostream.write(quote);
    }
}
