package app.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Speller backed by a WordMatcher over the given dictionaries and a set of added words.
 */
public final class DictionarySpeller implements Speller {

	/**
	 * Holds the system dictionaries plus collector as the last source.
	 */
	private final WordMatcher matcher;
	/**
	 * Same instance as the matcher's last source, so words added here count in lookups and
	 * suggestions.
	 */
	private final WordSet collector;

	private DictionarySpeller(WordMatcher matcher, WordSet collector) {
		this.matcher = matcher;
		this.collector = collector;
	}

	/**
	 * The extra words are loaded into the collector before it is registered with the matcher.
	 */
	public static Speller create(final List<DictionarySource> systemDictionaries,
			Properties options, Collection<String> extraWords) {
		final WordMatcher matcher = new WordMatcher(options);
		final WordSet collector = new WordSet();
		WordLoader.addWords(collector, extraWords);
		// The same collector instance is registered with the matcher. Words added later are seen
		// by lookups without re-registering.
		final List<DictionarySource> dictionaries = Lists.plus(systemDictionaries, collector);
		matcher.addSources(dictionaries.toArray(new DictionarySource[dictionaries.size()]));
		return new DictionarySpeller(matcher, collector);
	}

	/**
	 * Returns the list of possible alternate spellings for the
	 * given word.
	 *
	 * @param word word to find alternates for
	 * @return the list of possible spellings for the word.
	 */
	public List<String> suggest(String word) {
		// The matcher's own edit distance and suggestion limit bound the results.
		final SuggestionList suggestions = new SuggestionList();
		// collect the suggestions into the list
		matcher.suggest(word, matcher.getEditDistance(),
				matcher.getSuggestionLimit(), suggestions);
		// copy the suggestions into a java.util.List
		final int size = suggestions.size();
		final List<String> result = new ArrayList<String>(size);
		// Copies the suggestions in the order the SuggestionList holds them.
		for (int i = 0; i < size; ++i) {
			result.add(suggestions.get(i));
		}
		return result;
	}

	/**
	 * The word counts in later isMisspelled, correct and suggest calls on this speller.
	 */
	public void addWord(String word) {
		// Failures adding the word are printed, not thrown.
		WordLoader.addWords(collector, Collections.singleton(word));
	}

	/**
	 * @param word input
	 * @return true if the word is incorrectly spelled
	 */
	public boolean isMisspelled(String word) {
		// A word counts as correct when any of these three flags is set in the lookup result.
		int result = matcher.lookup(word);
		return !(BitFlags.hasBit1(result) ||
				BitFlags.hasBit2(result) ||
				BitFlags.hasBit16(result));
	}

	/**
	 * Looks up the given word and returns the text the matcher wrote for it.
	 *
	 * @param word word input.
	 * @return the text from the lookup, or an empty value if the lookup result has neither flag set
	 */
	public Maybe<String> correct(String word) {
		final StringBuffer sb = new StringBuffer();
		// The matcher writes its text into sb. That text is returned only when flag 1 or 2 is set.
		int result = matcher.lookup(word, sb);
		// Flag 16 makes isMisspelled accept a word, but it yields no text here.
		if (BitFlags.hasBit1(result) ||
				BitFlags.hasBit2(result)) {
			return Maybe.some(sb.toString());
		} else {
			return Maybe.emptyString;
		}
	}
}
