package com.lorvoria.editlive.util;

import java.util.StringTokenizer;

/**
 * Counts the remaining tokens of a tokenizer, consuming them.
 *
 */
public final class TokenCounter
{
	/**
	 * Consumes the tokenizer: afterwards hasMoreTokens is false, so it cannot be reused.
	 */
	public static int countTokens(StringTokenizer stringTokenizer)
	{
		int i = 0;
		while (stringTokenizer.hasMoreTokens())
		{
			stringTokenizer.nextToken();
			i++;
		}

		return i;
	}
}
