package com.lorvoria.editlive.spelling;

import java.util.List;

/**
 * This interface allows for correction suggestions based on the dictionary
 * used to create the class.  It will also return a suggestion for auto-correct
 * purposes.
 *
 */
public interface SpellChecker
{
	/**
	 * Checks to see if the word passed in is spelled correctly.
	 *
	 * @param word The word to check
	 * @return true if the word is spelled correctly, false otherwise
	 */
	boolean correct(String word);

	/**
	 * Returns a list containing the corrections for the provided word.
	 *
	 * @param misspelledWord The word to check
	 * @return A list of possible spellings of the word
	 */
	List<String> suggest(String misspelledWord);

	/**
	 * Adds a word to the dictionary.
	 *
	 * @param word The word to add
	 */
	void addWord(String word);

	/**
	 * Returns an autocorrected version of the word passed in.
	 *
	 * @param word The word to autocorrect
	 * @return Autocorrected word
	 */
	String autoCorrect(String word);

	/**
	 * Add a spell checker dictionary listener.
	 */
	void addDictionaryChangedListener(DictionaryChangedListener listener);

	/**
	 * Remove a previously added dictionary listener.
	 */
	void removeDictionaryChangedListener(DictionaryChangedListener listener);
}
