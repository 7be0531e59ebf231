/*
 * Public entry point for building a speller: it runs Bootstrap once when the class loads, then
 * builds a DictionarySpeller.
 */
package app.editor;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public final class SpellCheckerFactory {

	static {
		Bootstrap.run();
	}

	public static Speller create(List<DictionarySource> dictionaries, Properties options,
			Collection<String> extraWords) {
		// Delegates to DictionarySpeller.create.
		return DictionarySpeller.create(dictionaries, options, extraWords);
	}
}
