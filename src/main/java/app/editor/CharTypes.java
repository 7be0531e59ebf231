package app.editor;

import java.text.Normalizer;

/**
 * Character classes the spelling engine checks words with.
 */
public final class CharTypes {

    private CharTypes() {
    }

    /** Marks that join the parts of a compound word, as in "well-known". */
    public static boolean isSeparator(char c) {
        // Hyphen-minus, the Unicode hyphen and the non-breaking hyphen.
        return c == '-' || c == '\u2010' || c == '\u2011';
    }

    public static boolean isApostrophe(char c) {
        // The ASCII apostrophe, the right single quotation mark and the modifier letter
        // apostrophe, so curly apostrophes count too.
        return c == '\'' || c == '\u2019' || c == '\u02BC';
    }

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    public static boolean isUpperCase(char c) {
        return Character.isUpperCase(c);
    }

    public static boolean isLowerCase(char c) {
        return Character.isLowerCase(c);
    }

    public static boolean isDigit(char c) {
        return Character.isDigit(c);
    }

    /** The space between the two words of a split suggestion. */
    public static boolean isBreakChar(char c) {
        return Character.isWhitespace(c) || c == '\u00A0';
    }

    /** A character that can stand in a host name, as in the "com" of "example.com". */
    public static boolean isDomainChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-';
    }

    /**
     * @return the letter without its accent ('\u00C9' gives 'E'), or the character itself
     */
    public static char stripAccent(char c) {
        // NFD splits an accented letter into its base and combining marks; the base is used only
        // when it is ASCII, so letters such as 'Ø' that do not split stay as they are.
        String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
        return decomposed.charAt(0) < 128 ? decomposed.charAt(0) : c;
    }

    /**
     * Steps through the accented forms of a letter, in character order.
     *
     * @param base the unaccented letter
     * @param current the form tried last; the base itself to start
     * @return the next accented form of base after current, or 0 when there is none
     */
    public static char nextVariant(char base, char current) {
        // Only 0xC0 to 0x24F are tried, and starting above current avoids repeats: base 'e' from
        // 'e' gives 'è', then 'é'.
        for (char c = (char) Math.max(current + 1, 0xC0); c < 0x250; c++) {
            if (c != base && stripAccent(c) == base) {
                return c;
            }
        }
        // Also 0 when base has no accented form in that range.
        return 0;
    }
}
