package app.editor;

import java.util.List;

/**
 * Checks words against a set of dictionaries and suggests spellings.
 */
public interface Speller {

    List<String> suggest(String word);

    void addWord(String word);

    /**
     * A word can pass this test and still have a correction.
     */
    boolean isMisspelled(String word);

    /**
     * @return the word the dictionaries change or offer for this one, if any
     */
    Maybe<String> correct(String word);
}
