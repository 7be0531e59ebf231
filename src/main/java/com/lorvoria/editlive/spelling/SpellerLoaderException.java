package com.lorvoria.editlive.spelling;

/**
 * Thrown by a <code>SpellerLoader</code> if the creation of a 
 * <code>SpellChecker</code> fails.
 *
 */
public final class SpellerLoaderException
	extends Exception
{
	/**
	 * Carries no message and no cause; the other constructors pass message and cause straight to
	 * Exception.
	 */
	public SpellerLoaderException()
	{
		super();
	}

	public SpellerLoaderException(final String message)
	{
		super(message);
	}

	public SpellerLoaderException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	public SpellerLoaderException(final Throwable cause)
	{
		super(cause);
	}
}
