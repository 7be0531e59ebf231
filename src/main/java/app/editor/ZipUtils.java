/*
 * Opens zip files and entries and returns Validated results instead of throwing. extractEntry
 * chains three steps through flatMap: find the entry by name, open its stream, then copy that
 * stream into a temp file. Each step receives the previous step's result.
 */
package app.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
	public static Validated<InputStream> openEntry(final ZipFile zip, final ZipEntry entry) {
		try {
			return Validated.ofValue(zip.getInputStream(entry));
		} catch (IOException e) {
			return Validated.emptyWithError("Error extracting file from zip: " + entry.getName() + "\n"
				+ ExceptionText.describe(e));
		}
	}

	public static Validated<InputStream> openEntryByName(final ZipFile zip, String name) {
		return findEntry(zip, name).flatMap(new Mapper<ZipEntry, Validated<InputStream>>() {
			public Validated<InputStream> apply(ZipEntry entry) {
				return openEntry(zip, entry);
			}});
	}

	public static Validated<File> extractEntry(final ZipFile zip, String resourceName) {
		return openEntryByName(zip, resourceName).flatMap(new ZipEntryExtractor(resourceName));
	}

	public static Validated<ZipFile> openZipFile(File file) {
		try {
			return Validated.ofValue(new ZipFile(file));
		} catch (IOException e) {
			return Validated.fromThrowable(e);
		}
	}

	public static final Mapper<File, Validated<ZipFile>> openZipFileFunction = new Mapper() {
		public final Object apply(Object file) {
			return openZipFile((File) file);
		}
	};

	private static Validated<ZipEntry> findEntry(final ZipFile zip, String name) {
		try {
			// getEntry returns null when no entry has that name, and ofNullable turns that into an
			// empty result. A closed zip throws instead, and that exception is caught below.
			return Validated.ofNullable(zip.getEntry(name));
		} catch (Exception e) {
			return Validated.fromThrowable(e);
		}
	}

	/**
	 * The zip is closed as soon as op returns, so op must not hand out streams it opened from the
	 * zip for later reading.
	 */
	public static <T> Validated<T> withZipFile(File file, Mapper<ZipFile, Validated<T>> op) {
		try {
			ZipFile zip = new ZipFile(file);
			try {
				return op.apply(zip);
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			// Failures from opening, from op and from close all end up here as an error value.
			return Validated.fromThrowable(e);
		}
	}
}
