/*
 * Wraps a Tokenizer over the text, with ’ replaced by ', and merges consecutive tokens when the
 * operation manager marks everything between them as removed, so a word split by deleted text
 * reads as one token. It keeps the current and previous raw tokens and their starts for
 * doubled-word checks, plus a filtered copy of the current token with removed text excluded.
 * offset is added to every position sent to the operation manager, mapping positions in this text
 * to positions in the document.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.NoSuchElementException;

/**
 * Stateful iterator over tokens, joining tokens that are separated only by
 * removed text.
 */
public final class WordTokenizer {

    private final Tokenizer tokenizer;

    /**
     * The most recently read token, before excluding removed words.
     */
    private String currentToken;

    private String previousToken;

    /**
     * The most recently read, filtered token
     */
    private String filteredToken;

    private int previousStart;

    private int currentStart;

    private final String text;

    private final OperationManager operationManager;

    /**
     * Stays 0 until setOffset is called.
     */
    private int offset;

    private WordTokenizer(final String text, final OperationManager operationManager, final Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
        this.text = text;
        this.operationManager = operationManager;
    }

    public static WordTokenizer create(final String text, final OperationManager operationManager, final Mapper<String, Tokenizer> tokenizerFactory) {
        // The replacement is one character for another, so offsets in the cleaned text match the
        // original.
        final String cleanedText = text.replace('’', '\'');
        return new WordTokenizer(cleanedText, operationManager, tokenizerFactory.apply(cleanedText));
    }

    public int getTokenPosition() {
        return this.tokenizer.getOffset();
    }

    public String nextWord() throws NoSuchElementException {
        // Saved before reading, so getPreviousToken gives the token before the one this call
        // returns.
        this.previousToken = this.currentToken;
        this.previousStart = this.currentStart;
        final int startOffset = this.tokenizer.getOffset();
        this.currentToken = this.tokenizer.next();
        this.currentStart = startOffset;
        String nextToken = this.currentToken;
        final Tokenizer tokenizer = this.tokenizer;
        final String text = this.text;
        final OperationManager operationManager = this.operationManager;
        // Checks whether the gap between the end of the current token and the next token's start
        // is removed. For "hel lo" with the space at 3 removed, "hel" ends at 3 and the next token
        // starts at 4; isRemoved(3, 4) holds, so the token becomes "hel lo".
        while (tokenizer.hasNext()
                && operationManager.isRemoved(
                                          this.offset + startOffset + nextToken.length(),
                                          this.offset + tokenizer.getOffset())) {
            final int nextEnd = tokenizer.getOffset();
            // If the text up to the next token is removed, extend the current token to it
            final String nextString = tokenizer.next();
            // The merged raw token still contains the removed gap; the filtered copy computed
            // below is the one used for checking.
            nextToken = text.substring(startOffset, nextEnd + nextString.length());
        }
        this.currentToken = nextToken;
        this.filteredToken = this.operationManager.excludeRemovedWords(this.offset + startOffset, this.currentToken);
        return this.currentToken;
    }

    public String getPreviousToken() {
        return this.previousToken;
    }

    public String getFilteredToken() {
        return this.filteredToken;
    }

    public boolean hasNext() {
        return this.tokenizer.hasNext();
    }

    public void skipTo(final int location) {
        // Moves only the underlying tokenizer; the current and previous tokens keep their old
        // values until the next nextWord call.
        this.tokenizer.setOffset(location);
    }

    public void setOffset(final int startOffset) {
        this.offset = startOffset;
    }

    public int getPreviousStart() {
        return this.previousStart;
    }
}
