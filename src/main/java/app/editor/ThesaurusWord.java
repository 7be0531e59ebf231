package app.editor;

/**
  * {@link ThesaurusWord} is a wrapper class for {@link String} that
  * adds the boolean value <code>exactMatch</code> to the wrapper.
  * <p>
  * Text of the form <code>word (definition)</code> is split by
  * {@link #getWord()} and {@link #getDefinition()}.
  *
  */
public final class ThesaurusWord {

    private final boolean exactMatch;
    private final String text;

    public ThesaurusWord(String text, boolean exactMatch) {
        this.exactMatch = exactMatch;
        this.text = text;
    }

    public final boolean isExactMatch() {
        return exactMatch;
    }

    /**
     * True only when the word was built with null text. getWord and getDefinition must not be
     * called on such a word.
     */
    public final boolean isNull() {
        return (text == null);
    }

    public final String toString() {
        return text;
    }

    /**
     * "happy (glad)" gives "happy". A '(' at index 0 does not split, because the check is > 0.
     */
    public final String getWord() {
        if (text.indexOf( '(' ) > 0) {
            return text.substring(0, text.indexOf( '(' )).trim();
        } else {
            return text;
        }
    }

    /**
     * "happy (glad)" gives "glad". Text containing a '(' must also contain a ')' after it, or
     * substring throws.
     */
    public final String getDefinition() {
        if (text.indexOf( '(' ) > 0) {
            return text.substring(text.indexOf( '(' )+1, text.indexOf( ')' )).trim();
        } else {
            return "";
        }
    }

    /**
     * Both text and exactMatch take part in equality and in the hash. The same text with different
     * flags gives unequal words.
     */
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ThesaurusWord thesaurusWord = (ThesaurusWord) o;

        if (exactMatch != thesaurusWord.exactMatch) return false;
        if (text != null ? !text.equals(thesaurusWord.text) : thesaurusWord.text != null) return false;

        return true;
    }

    public final int hashCode() {
        int result;
        result = (exactMatch ? 1 : 0);
        result = 31 * result + ((text == null ? 0 : text.hashCode()));
        return result;
    }
}
