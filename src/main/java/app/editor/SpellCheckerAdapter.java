package app.editor;

import com.lorvoria.editlive.spelling.DictionaryChangedListener;
import com.lorvoria.editlive.spelling.SpellChecker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The built-in Speller as the SpellChecker that the spelling dialog and the as-you-type checker
 * use. A word the dictionaries change for another (an autocorrection) is not correct, so the
 * checkers offer its replacement through autoCorrect.
 */
public final class SpellCheckerAdapter implements SpellChecker {

	private final Speller speller;
	/**
	 * Copy-on-write, so listeners can be added or removed while addWord is notifying them.
	 */
	private final List<DictionaryChangedListener> listeners = new CopyOnWriteArrayList<DictionaryChangedListener>();

	public SpellCheckerAdapter(Speller speller) {
		this.speller = speller;
	}

	public boolean correct(String word) {
		// For example, a dictionary word that also has a replacement listed counts as incorrect
		// here.
		return !speller.isMisspelled(word) && speller.correct(word).isEmpty();
	}

	public List<String> suggest(String misspelledWord) {
		return speller.suggest(misspelledWord);
	}

	public void addWord(String word) {
		// Listeners hear of the word only after the speller has it.
		speller.addWord(word);
		for (DictionaryChangedListener listener : listeners) {
			listener.wordAdded(word);
		}
	}

	/**
	 * @return the word the dictionaries change this one to, or null when there is none
	 */
	public String autoCorrect(String word) {
		// An empty correction becomes null.
		return speller.correct(word).orValue(null);
	}

	public void addDictionaryChangedListener(DictionaryChangedListener listener) {
		listeners.add(listener);
	}

	public void removeDictionaryChangedListener(DictionaryChangedListener listener) {
		listeners.remove(listener);
	}
}
