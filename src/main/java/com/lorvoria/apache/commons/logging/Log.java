package com.lorvoria.apache.commons.logging;

/**
 * A named logger. Each level has a plain form and a form with a throwable, and a test for whether
 * it is enabled.
 */
public interface Log {

  void debug(Object message);

  void debug(Object message, Throwable t);

  void trace(Object message);

  void trace(Object message, Throwable t);

  void info(Object message);

  void info(Object message, Throwable t);

  void warn(Object message);

  void warn(Object message, Throwable t);

  void error(Object message);

  void error(Object message, Throwable t);

  void fatal(Object message);

  void fatal(Object message, Throwable t);

  /**
   * These tests let callers skip building a costly message for a level that is disabled.
   */
  boolean isDebugEnabled();

  boolean isErrorEnabled();

  boolean isFatalEnabled();

  boolean isInfoEnabled();

  boolean isTraceEnabled();

  boolean isWarnEnabled();

  /** Logs errorMessage at error level when object is null. */
  void errorIfObjectIsNull(Object object, Object errorMessage);
}
