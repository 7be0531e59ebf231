/*
 * Walks tokens from a WordTokenizer and stops at each token that needs flagging. That is a
 * filtered token the session rejects and the ignore list lacks; a repeat of the previous word with
 * only separators between, when checkDoubled is set; or a lone character that is not a letter or
 * digit. findNext clears, then fills, the word, start, status and suggestions, which callers read
 * through getters until the next call. With skipTags, tokens inside markup are skipped. advanceTo
 * moves the tokenizer and restarts the tag scan.
 */
package app.editor;

import com.lorvoria.editlive.spelling.SpellChecker;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Iterates statefully from one spelling error to the next.
 */
public final class SpellingIterator {

    /**
     * Matches runs of Unicode separator or whitespace characters. Inside the character class the
     * '|' characters are literal, so pipes also count as separators.
     */
    private static final Pattern WORD_SEPARATOR = Pattern.compile("[\\p{Z}||\\s]+");

    private SpellChecker spellChecker;

    private String text;

    private WordTokenizer tokens;

    private final IgnoredWordList ignoredWords;

    private Maybe<String> suggestions;

    private WordStatus status;

    private String word;

    private int wordStart;

    /**
     * Where the tag scan starts. It moves to the character after each '>' seen, and advanceTo
     * resets it to 0.
     */
    private int searchFrom;

    private boolean checkDoubled;

    private boolean skipTags;

    private String currentToken;

    private SpellingIterator(final String text, final SpellChecker spellChecker, final WordTokenizer wordTokenizer, final boolean checkDoubled, final boolean skipTags, final IgnoredWordList ignoredWords) {
        this.checkDoubled = checkDoubled;
        this.text = text;
        this.ignoredWords = ignoredWords;
        this.skipTags = skipTags;
        this.spellChecker = spellChecker;
        this.tokens = wordTokenizer;
    }

    public static SpellingIterator create(final WordTokenizer wordTokenizer, final String text, final SpellChecker spellChecker, final boolean skipTags, final boolean checkDoubled, final IgnoredWordList ignoredWords) {
        return new SpellingIterator(text, spellChecker, wordTokenizer, checkDoubled, skipTags, ignoredWords);
    }

    public String getWord() {
        return this.word;
    }

    public Maybe<WordStatus> getStatus() {
        return Maybe.ofNullable(this.status);
    }

    /**
     * Finds the next spelling error, returns true if another error is found
     * getWord() will return the error, getSuggestions() will return the
     * suggestions for it.
     *
     * @return Whether another error is found.
     */
    public boolean findNext() {
        // Clears the earlier result so that a failed search leaves getWord null and getStatus
        // empty.
        this.wordStart = -1;
        this.word = null;
        this.suggestions = Maybe.empty();
        this.status = null;
        final WordTokenizer source = this.tokens;
        boolean found = false;
        while (source.hasNext()) {
            final int tokenPosition = source.getTokenPosition();
            final String token = source.nextWord();
            boolean skip = false;
            if (skipTags) {
                // Track whether the token lies inside a markup tag
                boolean inTag = false;
                // A '<' sets inTag, and a character following a '>' clears it. In "a <b> c", token
                // "b" at 3 follows the '<' at 2 and is skipped. For "c" at 6, index 5 follows the
                // '>' at 4, which clears inTag and moves searchFrom to 5.
                for (int i = searchFrom; i <= tokenPosition; i++) {
                    if (text.charAt(i) == '<') {
                        inTag = true;
                    }
                    else if (i > 0 && text.charAt(i - 1) == '>') {
                        inTag = false;
                        searchFrom = i;
                    }
                }

                skip = inTag;
            }

            if (skip) {
                continue;
            }

            // Checks use the filtered token, with removed text excluded, while the reported word
            // and start come from the raw token.
            currentToken = source.getFilteredToken();

            found = false;
            // An empty filtered token is never flagged.
            if (!currentToken.isEmpty()) {
                boolean misspelled =
                    !spellChecker.correct(currentToken) // the spell checker does not accept the word
                    && !ignoredWords.contains(currentToken); // IgnoredWordList hold the list of misspellings that the user wants us to ignore.
                if (misspelled) {
                    // Suggestions come from autoCorrect; a null result gives an empty Maybe.
                    this.suggestions = Maybe.ofNullable(this.spellChecker.autoCorrect(currentToken));
                    this.status = WordStatus.MISSPELLED;

                }
                else {
                    final String lastWord = source.getPreviousToken();
                    boolean doubled = false;
                    if (checkDoubled) {
                        // The span runs from the previous token's start to this token, so it
                        // includes the previous token. For "the the" it is "the ", which splits
                        // into ["the"]. Passing that split and the previous token to Lists.without
                        // must give an empty list, and the two words must be equal ignoring case.
                        final String betweenText = text.substring(
                            this.tokens.getPreviousStart(),
                            tokenPosition);

                        doubled = Lists.without(Arrays.asList(WORD_SEPARATOR.split(betweenText)), tokens.getPreviousToken()).isEmpty()
                            && lastWord != null
                            && lastWord.equalsIgnoreCase(currentToken);
                    }

                    if (doubled) {
                        this.suggestions = Maybe.empty();
                        this.status = WordStatus.DOUBLE;

                        misspelled = true;
                    }
                    else {
                        // A lone punctuation or symbol character is flagged as misspelled, with no
                        // suggestions.
                        misspelled = currentToken.length() == 1
                                     && !Character.isLetterOrDigit(currentToken.charAt(0));
                        if (misspelled) {
                            this.suggestions = Maybe.empty();
                            this.status = WordStatus.MISSPELLED;
                        }
                    }
                }
                found = misspelled;
            }

            if (found) {
                this.wordStart = tokenPosition;
                this.word = token;
                break;
            }
        }
        // word is set only when a token was flagged.
        return this.word != null;
    }

    public int getWordStart() {
        return this.wordStart;
    }

    /**
     * Set the location of the next search to the given location.
     */
    public void advanceTo(final int wordEnd) {
        // At the end of the text, the tokenizer skips to the last character and consumes one
        // token, so hasNext then reflects the end. Resetting searchFrom restarts the tag scan from
        // the start of the text.
        if(wordEnd == text.length()) {
            tokens.skipTo(wordEnd - 1);
            if(tokens.hasNext()) {
                tokens.nextWord();
            }
        }
        else {
            tokens.skipTo(wordEnd);
        }
        searchFrom = 0;
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public Maybe<String> getSuggestions() {
        return this.suggestions;
    }

}
