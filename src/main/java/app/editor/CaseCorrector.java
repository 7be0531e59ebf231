/*
 * Holds a text with a word span in it and fits a replacement word's capitals to the word it
 * replaces. setText stores the space-normalised text in raw and, unless caseSensitive is set, a
 * lower-cased copy in text. start, end and word mark the span, and capitalize reads that span from
 * raw, so setText and the span must be set before it is called.
 */
package app.editor;

public final class CaseCorrector {
    
    /**
     * charAt reads from this copy, so callers get lower-case characters when caseSensitive is
     * false.
     */
    String text = "";

    /**
     * Normalised text with its case kept; capitalize takes the original word from here.
     */
    private String raw;

    boolean caseSensitive;
    boolean dirty;

    int start;
    int end;
    String word;

    final void setText(final String textUnprocessed) {
        text = normalizeSpaces(textUnprocessed);
        // caseSensitive is read only at this moment, so it must be set before setText.
        if (caseSensitive) {
            raw = text;
        } else {
            raw = text;
            text = text.toLowerCase();
        }
    }
    
    /**
     * Null passes through as null; replacing one char with one char keeps the length, so offsets
     * match the input.
     */
    static String normalizeSpaces(final String str) {
        return str == null ? null : str.replace ('\u00A0', ' ' );
    }

    final char charAt(final int position) {
        return text.charAt(position);
    }

    /**
     * For example, start 4 and word "cat" give end 7.
     */
    final void updateEnd() {
        end = start + word.length();
    }

    // Carries the capitalisation of the original word over to the replacement
    public final String capitalize(final String wordUnprocessed) {
        
        final String originalWord = raw.substring(start, end);
        final boolean wordHasLetters = !originalWord.isEmpty();
        final String replacementWord;

        // Traced: original "HELLO" with "world" gives "WORLD", "Hello" gives "World", "hello"
        // gives "world"; an empty span or caseSensitive returns the word unchanged.
        if (wordHasLetters && !caseSensitive)
            if (isAllCaps(originalWord)) {
                replacementWord = wordUnprocessed.toUpperCase();
            } else if (isAllCaps(originalWord.substring(0, 1)) && !wordUnprocessed.isEmpty()) {
                replacementWord = wordUnprocessed.substring(0, 1).toUpperCase() + wordUnprocessed.substring(1);
            } else {
                replacementWord = wordUnprocessed;
            }
        else
            replacementWord = wordUnprocessed;

        return replacementWord;
    }
    
    /**
     * True only when every char is an uppercase letter, so "ABC" is true and "A1" is false; an
     * empty string gives true.
     */
    private static boolean isAllCaps(final String str) {
        for (final char c : str.toCharArray())
            if (Character.isLetter(c) && !Character.isUpperCase(c)
                    || !Character.isLetter(c))
                return false;

        return true;
    }

}
