/*
 * Keeps the user's custom words as one space-joined string under the registry property
 * "custom_words2". Adding a word loads the whole set, adds the word and writes the whole set back,
 * so the stored list stays sorted and holds each word once. A failed load replaces the stored list
 * with an empty one.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorController;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class CustomWordStore {
    private CustomWordStore() {
    }

    private static final Log log = LogFactory.getLog(CustomWordStore.class);

    /**
     * Any exception is logged at debug level and swallowed, so the caller gets no sign of failure.
     */
    public static void addCustomWord(final String word) {
        try {
            final Set<String> words = loadWords();
            words.add(word);
            log.debug("Adding custom word to dictionary: " + word);
            saveWords(words);
        }
        catch (Exception e) {
            log.debug("Exception trying to add custom dictionary word", e);
        }
    }

    private static void saveWords(final Collection<String> words) {
        // The registry write runs through PrivilegedRunner.
        PrivilegedRunner.runPrivileged(new ThunkAction() {
            @Override
            public void run() {
                EditorController.getRegistry().addProperty("custom_words2", Strings.joinWith(" ", words));
            }
        });
    }

    public static Set<String> loadWords() {
        try {
            final String newWords = EditorController.getRegistry().getProperty("custom_words2");
            // An empty property gives an empty set; splitting "" would otherwise yield a set
            // holding one empty word.
            if (newWords.isEmpty()) return new TreeSet<String>();
            return new TreeSet<String>(Arrays.asList(newWords.split(" ")));
        }
        catch (Exception e) {
            // Any exception while reading or splitting, including a null property value failing on
            // isEmpty, overwrites the stored list with an empty string.
            log.debug("Exception trying to load custom dictionary words, deleting list", e);
            saveWords(Collections.<String>emptyList());
            return new TreeSet<String>();
        }
    }

}
