/*
 * Decides for each zip entry whether to load it. Entries inside a folder are skipped, and
 * correct.tlx, in any letter case, is loaded only when the correction flag was given. Results are
 * tagged with the entry name by DictionaryFileTask.
 */
package app.editor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class EntryLoader implements ThrowingBiFunction<ZipFile, ZipEntry, Maybe<?>, IOException> {

	private boolean includeCorrection;
	private Charset charset;

	EntryLoader(boolean includeCorrectionDict, Charset charset) {
		this.includeCorrection = includeCorrectionDict;
		this.charset = charset;
	}

	public Maybe<?> apply(final ZipFile zip, final ZipEntry entry) throws IOException {
		final String name = entry.getName();
		// This is the shared empty result for skipped entries; for example, "sub/a.clx" contains a
		// slash, so it is never opened.
		final Maybe<?> dict = Maybe.empty();
		// only entries at the top level of the zip are loaded
		return ((name.indexOf('/') < 0 ?
				(!"correct.tlx".equalsIgnoreCase(name) ?
					DictionaryLoader.loadEntry(zip, entry, name, charset) :
					(includeCorrection ? // correction list only when includeCorrectionDict is set
						DictionaryLoader.loadEntry(zip, entry, name, charset) :
						dict)) :
				dict)).map(new DictionaryFileTask(name));
	}
}
