/*
 * Copies an opened zip entry stream into a temp file and passes checkError a function that builds
 * a message naming the entry and the temp path.
 */
package app.editor;

import java.io.File;
import java.io.InputStream;

final class ZipEntryExtractor implements Mapper {
	final String name;

	ZipEntryExtractor(String name) {
		this.name = name;
	}

	public final Object apply(Object inputStream) {
		return StreamUtils.copyToTempFileResult((InputStream) inputStream).checkError(new Mapper() {
			public Object apply(Object file) {
				return "Extracted zip entry: " + name + " to temp file: " +
					((File) file).getAbsolutePath();
			}});
	}
}
