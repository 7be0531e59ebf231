/*
 * Copies bytes written to a stream into OutputRecorder. createTeeFactory wraps a
 * connection-to-stream factory so that every stream it opens is wrapped in the same way.
 */
package app.editor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * An output stream that writes to the wrapped stream and also hands every write to {@link OutputRecorder}.
 *
 */
public final class RecordingOutputStream extends FilterOutputStream {

   private final OutputStream wrapped;

   public RecordingOutputStream(OutputStream wrapped) {
      super(wrapped);
      this.wrapped = wrapped;
   }

   public static ThrowingFunction<URLConnection, OutputStream, IOException> createTeeFactory(
         final ThrowingFunction<URLConnection, OutputStream, IOException > factory) {
      return new ThrowingFunction<URLConnection, OutputStream, IOException>() {
         @Override
         public OutputStream apply(URLConnection connection) throws IOException {
            return new RecordingOutputStream(factory.apply(connection));
         }
      };
   }

   /**
    * Each write reaches the wrapped stream first and is recorded only if that write returns
    * normally. This array form passes the whole slice to the wrapped stream and to the recorder in
    * one call each, instead of FilterOutputStream's byte-by-byte loop.
    */
   @Override
   public final void write(byte[] buffer, int offset, int length) throws IOException {
      wrapped.write(buffer, offset, length);
      OutputRecorder.record(buffer, offset, length);
   }

   @Override
   public final void write(int b) throws IOException {
      wrapped.write(b);
      OutputRecorder.record(b);
   }

   @Override
   public final void write(byte[] buffer) throws IOException {
      wrapped.write(buffer);
      OutputRecorder.record(buffer);
   }
}
