/*
 * Copies every byte read from the wrapped stream into a sink stream as it is consumed. Closing
 * flushes and closes the sink before the source. Mark and reset are disabled, because replaying
 * bytes would write them to the sink twice.
 */
package com.lorvoria.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TeeInputStream extends FilterInputStream {
  private final OutputStream sink;

  protected TeeInputStream(InputStream in, OutputStream sink) {
    super(in);
    this.sink = sink;
  }

  @Override
  public int read() throws IOException {
    int i = super.read();
    // The end-of-stream value -1 is not written to the sink.
    if (i>=0) sink.write(i);
    return i;
  }

  @Override
  public int read(byte[] b) throws IOException {
    // Routes through the three-argument read so that these bytes are copied as well.
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] buf, int offset, int length) throws IOException {
    int read = super.read(buf, offset, length);
    if (read > 0) sink.write(buf, offset, read);
    return read;
  }

  @Override
  public long skip(long n) throws IOException {
    // Skipping reads, and therefore copies, the skipped bytes, at most 2048 per call: skip(5000)
    // consumes up to 2048 bytes. At end of stream it returns -1.
    n = Math.min(2048L, n);
    byte[] b = new byte[(int) n];
    return read(b);
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  @Override
  public synchronized void mark(int readlimit) {
    // Do nothing
  }

  @Override
  public synchronized void reset() throws IOException {
    throw new IOException("Mark/reset not supported.");
  }

  @Override
  public void close() throws IOException {
    try {
      sink.flush();
      sink.close();
    } finally {
      super.close();
    }
  }
}
