/*
 * Creates a temp file named with the given prefix and suffix, with no dot added, and marks it for
 * deletion at exit. An IOException becomes an error value.
 */
package app.editor;

import java.io.File;
import java.io.IOException;

public final class TempFiles {
	public static Validated<File> createTempFile(String name, String ext) {
		try {
			final File file = File.createTempFile(name, ext);
			file.deleteOnExit();
			return Validated.ofValue(file);
		} catch (IOException e) {
			return Validated.emptyWithError(ExceptionText.describe(e));
		}
	}
}
