package com.lorvoria.editlive.util;

import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * Convenience methods for quickly enabling verbose debugging
 */
public final class LoggingUtils
{

	private LoggingUtils()
	{
	}

	/**
	 * Enables verbose debugging by setting the debug level to "http".
	 */
	public static void enableDebugging()
	{
		LogFactory.setLevel("http");
	}

	/**
	 * Passes the level name straight to LogFactory; enableDebugging is this call with "http".
	 */
	public static void setDebugLevel(final String level)
	{
		LogFactory.setLevel(level);
	}
}
