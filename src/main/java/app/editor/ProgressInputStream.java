/*
 * Counts bytes as they pass through a wrapped stream and reports the running total to a progress
 * monitor after each read that returns data; closing the stream also closes the monitor.
 */
package app.editor;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream which updates the ProgressMonitor with the total bytes read so that it can display progress.
 */
public final class ProgressInputStream extends FilterInputStream {
    private final ProgressMonitor monitor;
    private long bytesRead;

    public ProgressInputStream(InputStream in, ProgressMonitor monitor) {
        super(in);

        this.monitor = monitor;
    }

    public final int read(byte[] bytes, int offset, int len) throws IOException {
        int i = super.read(bytes, offset, len);

        // End of stream (-1) or a zero-length read adds nothing to the total.
        if(i > 0) {
            addBytesRead(i);
        }

        return i;
    }

    public final int read() throws IOException {
        final int i = super.read();

        if(i >= 0) {
            addBytesRead(1);
        }

        return i;
    }

    public final void close() throws IOException {
        monitor.close();

        super.close();
    }

    private synchronized void addBytesRead(int count) {
        bytesRead += count;
        monitor.updateProgress(this.bytesRead);
    }

    /**
     * Refusing mark and reset keeps replayed bytes from being counted twice.
     */
    public final boolean markSupported() {
        return false;
    }
}
