package app.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Spelling suggestions, best first: those that sound alike by fewest edits, then the rest in the
 * order they came.
 */
public final class SuggestionList {

    private final List<String> words = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();

    /**
     * @param score as PhoneticEncoder.similarity gives it
     */
    public void add(String word, int score) {
        int at = words.size();
        // A score of zero or less is never moved and goes to the end.
        if (score > 0) {
            // Walks back past zero scores and higher scores, stopping at one no higher, so equal
            // scores keep their arrival order. Example: scores 2, 5, 0 and a new 3 give 2, 3, 5,
            // 0.
            while (at > 0 && (scores.get(at - 1) == 0 || scores.get(at - 1) > score)) {
                at--;
            }
        }
        words.add(at, word);
        scores.add(at, score);
    }

    public int size() {
        return words.size();
    }

    public String get(int i) {
        return words.get(i);
    }

    public void set(int i, String word) {
        // Only the word changes; its score and place stay.
        words.set(i, word);
    }

    public void remove(int i) {
        words.remove(i);
        scores.remove(i);
    }

    /**
     * True when the suggestion is all lower case, so it takes the case of the misspelt word; words
     * with capitals of their own keep them.
     */
    public boolean isCaseSensitive(int i) {
        String word = words.get(i);
        return word.equals(word.toLowerCase());
    }
}
