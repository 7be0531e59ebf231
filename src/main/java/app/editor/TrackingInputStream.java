package app.editor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Passes the bytes read from an input stream on to {@link ByteCounter}.
 */
public final class TrackingInputStream extends FilterInputStream {
    private final InputStream source;

    public TrackingInputStream(final InputStream source) {
        super(source);
        this.source = source;
    }

    public static
     ThrowingFunction<URLConnection, InputStream, IOException>
     countingWrapper(final ThrowingFunction<URLConnection, InputStream, IOException> inner) {
        return new ThrowingFunction<URLConnection, InputStream, IOException>() {
            @Override
            public InputStream apply(final URLConnection conn) throws IOException {
                return new TrackingInputStream(inner.apply(conn));
            }
        };
    }

    @Override
    public int read(final byte[] bytes, final int offset, final int length) throws IOException {
        final int count;
        // End of stream gives -1 and a zero-length read gives 0; neither is passed to the counter.
        if ((count = source.read(bytes, offset, length)) > 0) ByteCounter.count(bytes, offset, count);
        return count;
    }

    @Override
    public int read() throws IOException {
        final int count;
        // This single-byte read passes the byte read, a zero byte too; end of stream gives -1 and is not counted.
        if ((count = source.read()) >= 0) ByteCounter.count(count);
        return count;
    }

    @Override
    public int read(final byte[] bytes) throws IOException {
        final int count;
        // Only the bytes actually read are passed, even when fewer were read than the array's length.
        if ((count = source.read(bytes)) > 0) ByteCounter.count(bytes, 0, count);
        return count;
    }
}
