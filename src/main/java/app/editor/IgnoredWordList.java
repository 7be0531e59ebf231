/*
 * Holds the words to skip during checking in a mutable hash set; a word matches only by exact,
 * case-sensitive equality.
 */
package app.editor;

import java.util.HashSet;
import java.util.Set;

public final class IgnoredWordList {

    private final Set<String> words = new HashSet<String>();

    public void addWord(final String word) {
        this.words.add(word);
    }

    public boolean contains(final String word) {
        return this.words.contains(word);
    }

}
