package app.editor;

/**
 * Scores how near two words are, by their sound and their spelling.
 */
public interface PhoneticEncoder {

    /**
     * @return 0 when the words do not sound alike, else the number of edits between them
     */
    int similarity(String x, String y);
}
