/*
 * Unchecked exception that wraps a cause with a message; LogFactory.getLog lists it in its throws
 * clause.
 */
package com.lorvoria.apache.commons.logging;

public final class LogConfigurationException extends RuntimeException {
	
	public LogConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
