package app.editor;

/**
 * Readies pasted Word HTML for the clean-up rules: line breaks become plain newlines and NUL
 * characters, which the rules read as the end of the text, are dropped.
 */
final class WordInputNormalizer {

    private WordInputNormalizer() {
    }

    static String normalize(String content) {
        return content.replace("\r\n", "\n").replace('\r', '\n').replace("\u0000", "");
    }
}
