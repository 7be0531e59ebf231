/*
 * Holds the single LogWriter shared by every Log it creates; the writer starts at the default
 * level, off. setLevel and getLevel act on that one writer.
 */
package com.lorvoria.apache.commons.logging;

public final class LogRegistry {
  
  private static final LogWriter writer = new LogWriter(LogLevel.defaultLevel);
  
  public static void setLevel(String levelString) {
    final LogLevel level = LogLevel.fromString(levelString);
    writer.setLevel(level);
  }
  
  public static Log getLog(Class<?> clazz) {
    return new LogImpl(clazz.getName(), writer);
  }
  
  public static LogLevel getLevel() {
    return writer.getLevel();
  }
  
}
