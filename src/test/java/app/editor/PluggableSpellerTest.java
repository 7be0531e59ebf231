package app.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorvoria.editlive.spelling.DictionaryChangedListener;
import com.lorvoria.editlive.spelling.SpellChecker;
import com.lorvoria.editlive.spelling.SpellerLoader;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The pluggable speller: a host's SpellerLoader, set on the bean, is the checker the
 * spelling dialog uses.
 */
class PluggableSpellerTest {

    /** The host's checker: knows every word but "zork", which it would change to "work". */
    static final class HostChecker implements SpellChecker {
        /**
         * Only "zork" is wrong, so the document has exactly one misspelling.
         */
        public boolean correct(String word) {
            return !"zork".equals(word);
        }

        public List<String> suggest(String word) {
            // Every suggestion is "work", which is what the dialog is expected to offer first.
            return Collections.singletonList("work");
        }

        public void addWord(String word) {
        }

        public String autoCorrect(String word) {
            return null;
        }

        public void addDictionaryChangedListener(DictionaryChangedListener listener) {
        }

        public void removeDictionaryChangedListener(DictionaryChangedListener listener) {
        }
    }

    @Test
    void hostSpellerChecksTheDocument() throws Exception {
        // The loader is set on the bean through the open callback. It ignores the dictionaries it
        // is given and always returns the host checker.
        final BeanWindow window = BeanWindow.open("", "", bean -> bean.setSpellerLoader(new SpellerLoader() {
            public SpellChecker load(Collection<String> dictionaries) {
                return new HostChecker();
            }
        }));
        try {
            window.setBody("<p>More zork today</p>");
            final SpellCheckDialog dialog = window.spellingDialog("zork", "work");
            BeanWindow.click(dialog, "Change");
            // the last misspelling changed, the dialog says the check is complete
            BeanWindow.message(JOptionPane.INFORMATION_MESSAGE);
            // The Change went to the host checker's suggestion, so the body shows "work".
            assertEquals("<p>More work today</p>", window.body().trim());
        } finally {
            // Closed in finally so a failed assertion does not leave the window open.
            window.close();
        }
    }
}
