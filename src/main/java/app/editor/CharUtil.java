package app.editor;

/**
 * Character classes for finding words in text and coding their sound.
 */
public final class CharUtil {

    /**
     * '.', apostrophe, '!' and '?' are left out, so they do not end a word here; the three hyphens
     * at the end split compounds.
     */
    private static final String DELIMITERS = "\"(),;:[]{}<>/\\|*=+&^%$#@~`\u201C\u201D-\u2010\u2011";
    private static final String TRAILING = ",;:!?'\"\u2019)";

    private CharUtil() {
    }

    /**
     * True for the characters that end a word: white space, the non-breaking space, the
     * punctuation that never stands inside a word and the hyphens between the parts of a compound,
     * which the tokenizers check as words of their own.
     */
    public static boolean isWordChar(char c) {
        return Character.isWhitespace(c) || c == '\u00A0' || DELIMITERS.indexOf(c) >= 0;
    }

    public static boolean isDigit(char c) {
        return Character.isDigit(c);
    }

    /**
     * Punctuation that may follow a word and is not part of it. A dot is not among them: the word
     * finder has a rule of its own for it.
     */
    public static boolean isTrailingPunctuation(char c) {
        return TRAILING.indexOf(c) >= 0;
    }

    /** For lower-case letters. */
    public static boolean isVowel(char c) {
        // Only the five ASCII vowels; 'y' and accented vowels give false.
        return "aeiou".indexOf(c) >= 0;
    }
}
