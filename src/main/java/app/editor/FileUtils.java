package app.editor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

	static {
		new Mapper() {
			public final Object apply(Object file) {
				return toUrl((File) file);
			}};
		new Mapper() {
			public final Object apply(Object path) {
				return new File((String) path);
			}};
	}

	/**
	 * Copies in 1024-byte chunks. Each stream is closed in its own finally, so the input is closed
	 * even when opening the output fails.
	 */
	public static void copyFile(File srFile, File dtFile) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(srFile));
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dtFile));
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * A null file gives an error result instead of throwing.
	 */
	public static Validated<URL> toUrl(File file) {
		if (file == null) return Validated.emptyWithError("File was null");
		return convertToUrl(file);
	}

	private static Validated<URL> convertToUrl(File file) {
		try {
			return Validated.ofValue(file.toURI().toURL());
		} catch (MalformedURLException e) {
			return Validated.fromThrowable(e);
		}
	}

	/**
	 * The file that a file URL names, such as "file:/C:/a%20b.png" or "file:/home/u/a.png". On
	 * Windows a URL with a host names a network share and becomes a UNC path. A URL that is no
	 * valid URI, such as one with raw spaces, gives its path as written, and a string that is no
	 * URL at all is taken as a path.
	 */
	public static File pathToFile(String fileUrl, PlatformInfo platform) {
		try {
			final URL url = new URL(fileUrl);
			final String host = url.getHost();
			if (platform.os == OperatingSystem.WINDOWS && host != null && host.length() > 0) {
				final String path = UrlEncoder.decode(url.getPath(), StandardCharsets.UTF_8, false);
				return new File("\\\\" + host + path.replace('/', '\\'));
			}
			try {
				return new File(url.toURI());
			} catch (URISyntaxException | IllegalArgumentException e) {
				return new File(url.getPath());
			}
		} catch (MalformedURLException e) {
			return new File(fileUrl);
		}
	}

	/**
	 * Gets the suffix of a File.
	 *
	 * @param file File to get the extension for
	 * @return the file extension (not including the dot),
	 * or the empty string if the given file has no extension
	 */
	public static String getFileExtension(File file) {
		// Only the last name part is used, so dots in parent directories never count as an
		// extension.
		return getExtension(file.getName());
	}

	/**
	 * Gets the suffix of a filename.
	 *
	 * @param filename the filename to get the extension for
	 * @return the file extension (not including the dot),
	 * or the empty string if the given file has no extension
	 */
	public static String getExtension(String filename) {
		// The last dot decides, so "a.tar.gz" gives "gz". A trailing dot gives the empty string.
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex == -1) {
			return ""; // filename has no extension
		} else {
			return filename.substring(dotIndex + 1);
		}
	}

	/**
	 * Returns the filename with any extension stripped off. For example
	 * <code>stripExtension("foo.gif")</code> returns "foo".
	 *
	 * @param filename a filename
	 * @return the filename with any extension stripped off
	 */
	public static String stripExtension(String filename) {
		// Removes only the last extension, so "a.tar.gz" gives "a.tar". A leading dot such as
		// ".cfg" gives the empty string.
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex >= 0) {
			return filename.substring(0, dotIndex);
		}
		return filename; // no file extension in the filename to strip off
	}
}
