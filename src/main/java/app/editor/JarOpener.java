/*
 * Opens a jar named by a URL as a ZipFile wrapped in Validated, so a failure comes back as an
 * error message instead of an exception. A jar: URL is opened through its connection, and if it
 * points at a nested .jar entry, that entry is extracted and opened. Any other protocol is fetched
 * through HttpJarManager.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.jar.HttpJarManager;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

public final class JarOpener {
	public static Validated<ZipFile> openJar(final URL url, final HttpJarManager httpJarManager) {
		try {
			final String file = url.getFile();
			if (url.getProtocol().equalsIgnoreCase("jar")) {
				// For file:/lib/app.jar!/plugins/x.jar this gives plugins/x.jar.
				final String relativePath = file.substring(file.indexOf("!/") + 2);
				JarFile jar = ((JarURLConnection)url.openConnection()).getJarFile();

				if (relativePath.endsWith(".jar") && jar.getEntry(relativePath) != null) {
					return ZipUtils.extractEntry(jar, relativePath).flatMap(ZipUtils.openZipFileFunction);
				}
				else {
					return Validated.ofValue(jar);
				}
			}
			else {
				return Validated.ofNullableWithError(
					httpJarManager.getJarFile(url),
					"unable to download file: " + url
				);
			}
		}
		catch (IOException e) {
			return Validated.<ZipFile>emptyWithError(
				"Unable to automatically load files from jar: " + Dumps.stackTraceToString(e)
			);
		}
	}
}
