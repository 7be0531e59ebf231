package app.editor;

import java.util.Collection;

public final class WordLoader {

	/** Adds a list of words to a WordSet. */
	public static void addWords(WordSet set, Collection<String> words) {
		// A failing word is printed and skipped, and the remaining words are still added.
		for (String w : words) {
			try {
				set.add(w);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
