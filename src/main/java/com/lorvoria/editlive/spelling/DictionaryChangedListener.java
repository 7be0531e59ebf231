package com.lorvoria.editlive.spelling;

/**
 * An object that implements this interface wants to receive notification of dictionary changes.
 *
 */
public interface DictionaryChangedListener
{
	/**
	 * Notifies the receiver that a word has been added to the spellcheckers dictionary.
	 */
	void wordAdded(String word);

	/**
	 * Notifies the receiver that the spellcheckers dictionary had a word removed.
	 */
	void wordRemoved(String word);

	/**
	 * Indicates a bulk change, reset the spellchecker instances if appropriate.
	 */
	void bulkChange();
}
