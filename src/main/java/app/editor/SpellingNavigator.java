package app.editor;

/**
 * Stateful iterator over a spelling session.
 * Information about the most recent word is contained in the superclass,
 * while the iterator itself does the business.
 */
public final class SpellingNavigator extends SpellingResult {

    private final SpellingIterator iterator;

    private final IgnoredWordList ignoredWords;

    public SpellingNavigator(final SpellingIterator iterator, final IgnoredWordList ignoredWords) {
        this.iterator = iterator;
        this.ignoredWords = ignoredWords;
    }

    /**
     * Moves the iterator to the given location (unless it is zero) and loads
     * the next result from there.
     */
    public SpellingResult advanceTo(final int location) {
        // Zero is not forwarded, so 0 means "continue from the current position" rather than a
        // jump to the start.
        if (location != 0) {
            this.iterator.advanceTo(location);
        }
        return this.load();
    }

    /**
     * Load results from the spelling iterator into superclass; null when
     * no further error is found.
     */
    private SpellingResult load() {
        final SpellingIterator iterator = this.iterator;
        if (iterator.findNext()) {
            // word holds the filtered token (removed text excluded), while start and end cover the
            // raw token.
            this.word = iterator.getCurrentToken();
            this.status = iterator.getStatus();
            this.suggestions = iterator.getSuggestions();
            this.start = iterator.getWordStart();
            // end is exclusive and derived from the raw word. For example, raw "teh" at 10 gives
            // end 13.
            this.end = this.start + iterator.getWord().length();
            return this;
        }
        else {
            return null;
        }
    }

    @Override
    public SpellingResult next() {
        return this.load();
    }

    @Override
    public SpellingResult ignoreAndNext() {
        // Adds the current word to this navigator's ignore list, then moves on to the next error.
        this.ignoredWords.addWord(this.getWord());
        return this.load();
    }

}
