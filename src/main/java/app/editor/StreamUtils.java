/*
 * Copies streams into files or memory. copyToFile and readBytes take ownership of the input stream
 * and close it whether or not the copy fails, while copyStream closes nothing. The Result variants
 * report an IOException as an error value instead of throwing it, and temp files are marked for
 * deletion when the JVM exits.
 */
package app.editor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class StreamUtils {

	public static Validated<File> copyToTempFileResult(final InputStream in) {
		return TempFiles.createTempFile("tmp", "tmp").flatMap(new Mapper<File, Validated<File>>() {
			public Validated<File> apply(File tmpfile) {
				return copyToFileResult(in, tmpfile);
			}
		});
	}

	public static File copyToTempFile(InputStream in) throws IOException {
		final File tmpfile = File.createTempFile("tmp", "tmp");
		tmpfile.deleteOnExit();
		return copyToFile(in, tmpfile);
	}

	public static Validated<File> copyToFileResult(InputStream in, File file) {
		try {
			return Validated.ofValue(copyToFile(in, file));
		} catch (IOException e) {
			return Validated.emptyWithError(ExceptionText.describe(e));
		}
	}

	public static File copyToFile(InputStream in, File file) throws IOException {
		in = new BufferedInputStream(in);
		try {
			final FileOutputStream out = new FileOutputStream(file);
			try {
				final OutputStream outbuffered = new BufferedOutputStream(out);
				try {
					copyStream(in, outbuffered);
				} finally {
					// Closing the buffered stream flushes the remaining bytes and closes out as
					// well. The outer finally still closes out if the buffer could not be built.
					outbuffered.close();
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file;
	}

	private static void copyStreamBuffered(InputStream in, OutputStream out, int bufsize) throws IOException {
		final byte[] buffer = new byte[bufsize];
		int read;
		// Only -1 ends the loop; a read of zero bytes writes nothing and reads again.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		copyStreamBuffered(in, out, 1024);
	}

	public static String readString(InputStream in, Charset charset) throws IOException {
		// All bytes are read before decoding, so a multibyte character split across two buffer
		// reads still decodes whole.
		return new String(readBytes(in), charset.name());
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		in = new BufferedInputStream(in);
		try {
			// Copies in 10000-byte chunks. The in-memory output needs no closing, but the input is
			// closed even if the copy throws.
			copyStreamBuffered(in, out, 10000);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
