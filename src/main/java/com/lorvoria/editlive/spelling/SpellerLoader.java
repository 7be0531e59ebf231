package com.lorvoria.editlive.spelling;

import java.util.Collection;

/**
 * Provides plugin access to creating the SpellChecker given a
 * collection of dictionaries.
 */
public interface SpellerLoader
{
	/**
	 * Constructs a SpellCheck object.
	 *
	 * @param dicts List of dictionaries to register with the SpellChecker
	 * @return New SpellChecker instance
	 * @throws SpellerLoaderException if the loading fails
	 */
	SpellChecker load(Collection<String> dicts) throws SpellerLoaderException;
}
