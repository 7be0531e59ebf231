/*
 * Serves a data: URL as an in-memory connection. open parses the URL with DataUri and decodes the
 * whole base64 payload before the connection object exists, so every getter reads fixed fields and
 * no network access takes place.
 */
package app.editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class CachedUrlConnection extends URLConnection {
  private final byte[] data;
  private final String contentType;
  private final Charset charset;

  public static URLConnection open(URL url) throws IOException {
    final Validated<DataUri> parsed = DataUri.fromUrl(url);
    if (parsed.isEmpty()) {
      // When parsing fails, all collected error messages are joined with newlines into a single
      // IOException.
      throw new IOException(Strings.joinWith("\n", parsed.getErrors()));
    } else {
      final DataUri dataUri = parsed.value().getOrDie();
      // Decoding happens here, so a payload that is not valid base64 fails in open with the
      // decoder's IllegalArgumentException rather than an IOException.
      return new CachedUrlConnection(url, dataUri.decode(), dataUri.fullType, dataUri.charset);
    }
  }

  private CachedUrlConnection(URL url, byte[] data, String contentType, Charset charset) {
    super(url);
    this.data = data;
    this.contentType = contentType;
    this.charset = charset;
  }

  /**
   * Nothing to set up, because the bytes are already held in data.
   */
  public final void connect() {}

  public final String getContentType() {
    return contentType;
  }

  /**
   * This is the decoded byte count, not the text length, for example "aGk=" decodes to 2 bytes.
   */
  public final int getContentLength() {
    return data.length;
  }

  /**
   * Each call returns a new stream that starts at byte 0, so callers can read the payload more
   * than once.
   */
  public final InputStream getInputStream() {
    return new ByteArrayInputStream(data);
  }

  public final String getContentEncoding() {
    return charset.toString();
  }
}
