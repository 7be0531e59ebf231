/*
 * Turns a string into an optional Boolean, and wraps that parse in a Mapper constant so it can be
 * passed where a Mapper is expected.
 */
package com.lorvoria.editlive.util;

import app.editor.Mapper;
import app.editor.Maybe;

/**
 * Boolean parsers, mostly.
 *
 */
public final class BooleanParsers
{
	public static Maybe<Boolean> parseBoolean(final String value)
	{
		// Case is ignored, so "TRUE" gives true; null or any other text falls through to empty.
		if ("true".equalsIgnoreCase(value))
		{
			return Maybe.some(true);
		}
		else if ("false".equalsIgnoreCase(value))
		{
			return Maybe.some(false);
		}
		return Maybe.empty();
	}

	public static final Mapper<String, Maybe<Boolean>> BOOLEAN_PARSER =
			new Mapper<String, Maybe<Boolean>>() {
				@Override
				public Maybe<Boolean> apply(final String value) {
					return parseBoolean(value);
				}
			};
}
