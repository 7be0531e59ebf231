package app.editor;

import java.util.Properties;

/**
 * The spelling engine as DictionarySpeller uses it: looks words up in its dictionaries and gathers
 * suggestions scored by Metaphone.
 * <p>
 * Options: "editDistance", the most edits a suggestion may be from the word (2), and
 * "suggestionLimit", the most suggestions given (10).
 */
public final class WordMatcher extends SuggestionEngine {

    private final int editDistance;
    private final int suggestionLimit;
    private final PhoneticEncoder encoder = new Metaphone();

    public WordMatcher(Properties options) {
        // Options are parsed once. A value that is not a whole number throws
        // NumberFormatException.
        this.editDistance = Integer.parseInt(options.getProperty("editDistance", "2"));
        this.suggestionLimit = Integer.parseInt(options.getProperty("suggestionLimit", "10"));
    }

    public void addSources(DictionarySource[] sources) {
        setRules(sources);
    }

    public int lookup(String word) {
        // The text the check writes for a changed word is dropped.
        return lookup(word, new StringBuffer());
    }

    /**
     * @return the engine's check flags with the misspelt flag (16) turned round, so 16 marks a
     *         known word; 1 and 2 mark a word the dictionaries change or offer another for, which
     *         sb receives
     */
    public int lookup(String word, StringBuffer sb) {
        return check(word, sb) ^ 0x10;
    }

    public void suggest(String word, int distance, int limit, SuggestionList suggestions) {
        // The distance and limit passed in are used here, not the configured options.
        generateSuggestions(word, distance, encoder, suggestions);
        // Extra suggestions are removed from the end, so the first limit of them are kept.
        while (suggestions.size() > limit) {
            suggestions.remove(suggestions.size() - 1);
        }
    }

    public int getEditDistance() {
        return editDistance;
    }

    public int getSuggestionLimit() {
        return suggestionLimit;
    }
}
