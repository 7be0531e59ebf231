package app.editor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class ResourceUtils {
	public static InputStream openResource(Class<?> clazz, String path) throws FileNotFoundException {
		// A missing resource becomes FileNotFoundException instead of a null stream.
		final InputStream stream = clazz.getResourceAsStream(path);
		if (stream == null) {
			throw new FileNotFoundException("Cannot find resource: " +
					clazz.getCanonicalName() + ":" + path);
		}
		return stream;
	}

	/**
	 * Reads the entire contents of a resource as utf-8 into a memory string.
	 *
	 * @param clazz A Class
	 * @param path A resource path
	 */
	public static String readResource(Class<?> clazz,
			String path) throws IOException {
		// The stream is always decoded as UTF-8, whatever the platform default is. readString
		// closes the stream.
		final Charset charset = Charset.forName("utf-8");
		return StreamUtils.readString(openResource(clazz, path), charset);
	}
}
