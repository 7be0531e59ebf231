/*
 * Static facade that forwards level changes and logger lookup to LogRegistry, so every caller
 * shares its single writer.
 */
package com.lorvoria.apache.commons.logging;

public final class LogFactory {
	
	private LogFactory() {}
	
	public static void setLevel(String levelString) {
        LogRegistry.setLevel(levelString);
    }
    
    public static Log getLog(Class<?> clazz) 
            throws LogConfigurationException {
        return LogRegistry.getLog(clazz);
    }
    
}
