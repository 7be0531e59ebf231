/*
 * SynonymLookup runs one lookup against the current thesaurus provider and wraps each result as a
 * ThesaurusWord. An empty result is replaced by a single placeholder word.
 */
package app.editor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
  * {@link SynonymLookup} is a class that does thesaurus lookups
  * and wraps the results in {@link ThesaurusWord}.
  */
public final class SynonymLookup {
    /**
     * Public no-arg constructor implied.
     */

    public static final String noResultsText = ResourceStrings.getString(1448);

    public static List<ThesaurusWord> lookup(final ThesaurusWord word) {
        // A null word yields an empty list, not the placeholder.
        if (word == null) {
            return Collections.emptyList();
        } else {
            ThesaurusWord wordToTest = word;
            // The flag is inverted. An input not marked exact goes to lookupWords, and its results
            // are marked exact. Looking up one of those results then goes to lookupSynonyms, and
            // those results are marked not exact.
            final boolean exactMatch = !wordToTest.isExactMatch();

            final String searchWord = wordToTest.toString();
            LicenseStore lexProvider = ThesaurusManager.getInstance().getProvider();
            String e = searchWord;
            Enumeration enum1;

            if (exactMatch) {
                enum1 = lexProvider.lookupWords(e);
            } else {
                enum1 = lexProvider.lookupSynonyms(e);
            }

            Enumeration from = enum1;

            final Mapper<Object, ThesaurusWord> wordMapper = new Mapper<Object, ThesaurusWord>() {
                public ThesaurusWord apply(Object arg) {
                    return new ThesaurusWord(arg.toString(), exactMatch);
                }
            };

            List<ThesaurusWord> result = new LinkedList<ThesaurusWord>();
            while (from.hasMoreElements()) {
                ThesaurusWord iStream = wordMapper.apply(from.nextElement());
                result.add(iStream);
            }
            List<ThesaurusWord> words = Collections.unmodifiableList(result);
            // Callers detect the placeholder by comparing its text with noResultsText, since it is
            // built with the same text.
            return words.isEmpty() ? Collections.singletonList(new ThesaurusWord(noResultsText, false)) : words;
        }
    }
}
