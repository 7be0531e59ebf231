package app.editor;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * A compressed word list (clx): a tlx word list compressed with gzip.
 */
public final class ClxDictionary extends TlxDictionary {

    public ClxDictionary(InputStream in) throws IOException, DataException {
        // The stream is unzipped as it is read, then parsed as tlx.
        super(new GZIPInputStream(in));
    }
}
