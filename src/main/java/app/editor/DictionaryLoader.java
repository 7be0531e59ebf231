package app.editor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class DictionaryLoader {

	static {
		// Dictionary setup runs before any load.
		Bootstrap.run();
	}

	/* Loads all of the dictionaries from the given zip file into memory.
	 * @return a list of the successfully loaded dictionaries
	 */
	public static Logged<List<DictionarySource>> loadDictionaries(ZipFile zip,
			boolean includeCorrectionDict, Charset charset) {
		try {
			final EntryLoader loader = new EntryLoader(includeCorrectionDict, charset);
			final List<Maybe<?>> loaded = new LinkedList<Maybe<?>>();
			// An IOException on any entry ends the whole load with an empty list and the error
			// message.
			for (ZipEntry entry : Collections.list(zip.entries())) {
				loaded.add(loader.apply(zip, entry));
			}
			// Entries that failed or were skipped are dropped. The rest are sorted by value before
			// their sources are extracted.
			return Logged.mapListElements(FileEntry.targetGetter,
					Logged.pure(Logged.sortByValue(Options.flattenToList((List) loaded))));
		} catch (IOException e) {
			return Logged.withMessage(Collections.<DictionarySource>emptyList(), ExceptionText.describe(e));
		}
	}

	/**
	 * Parses a dictionary from the stream with the given parser.
	 *
	 * @param in An InputStream
	 * @return the parsed dictionary, or an empty value if the stream
	 * cannot be parsed as a dictionary
	 */
	static Maybe<DictionarySource> parseStream(InputStream in,
			ThrowingFunction<InputStream, DictionarySource, Exception> parser) {
		try {
			return Maybe.some(parser.apply(new BufferedInputStream(in)));
		} catch (Exception e) {
			// Any parse error gives an empty result, so one bad dictionary does not stop the
			// others.
			return Maybe.empty();
		}
	}

	// Loads a clx or tlx entry; any other entry gives an empty result.
	static Maybe<?> loadEntry(final ZipFile zip, final ZipEntry entry,
			final String filename, Charset charset) throws IOException {
		final InputStream in = zip.getInputStream(entry);
		// Matched by filename suffix. Entries with other suffixes are skipped.
		if (filename.endsWith("clx")) {
			return parseStream(in, DictionaryParsers.clxParser);
		} else if (filename.endsWith("tlx")) {
			// decode with the given charset and re-encode in the platform default charset
			final String contents = StreamUtils.readString(in, charset);
			// The text is converted so that the tlx parser reads it in the platform default
			// charset.
			final byte[] bytes = contents.getBytes(Charset.defaultCharset().name());
			return parseStream(new ByteArrayInputStream(bytes), DictionaryParsers.tlxParser);
		}
		return Maybe.empty();
	}
}
