/*
 * Implements Log for one class by tagging each call with a fixed level and the class's short name,
 * then handing it to a shared LogWriter. Filtering happens inside the writer, so both the log
 * calls and the isXxxEnabled checks read the writer's level at call time. A change made through
 * LogRegistry.setLevel therefore affects loggers that already exist. The two private log overloads
 * are the only route to the writer.
 */
package com.lorvoria.apache.commons.logging;

public final class LogImpl implements Log {
  
  private final LogWriter writer;
  
  /**
   * Short name printed in every entry, set once in the constructor.
   */
  private String name;

  public LogImpl(final String name, final LogWriter writer) {
    // Keeps the text after the last dot: com.lorvoria.cache.CachedItem becomes CachedItem. A name
    // with no dot is kept whole, because lastIndexOf returns -1 and substring starts at 0.
    this.name = name.substring(name.lastIndexOf('.') + 1);
    // The writer is shared, not owned: LogRegistry passes the same instance to every logger it
    // creates.
    this.writer = writer;
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#debug(java.lang.Object)
   */
  @Override
  public final void debug(Object message) {
    // Debug has rank 4, so it prints only when the writer's level is all, httptrace, trace, http
    // or debug.
    log(name, LogLevel.LOG_LEVEL_DEBUG, message);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#debug(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void debug(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_DEBUG, message, t);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#trace(java.lang.Object)
   */
  @Override
  public final void trace(Object message) {
    // Trace has rank 2, so it prints only at the all, httptrace or trace levels.
    log(name, LogLevel.LOG_LEVEL_TRACE, message);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#trace(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void trace(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_TRACE, message, t);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#info(java.lang.Object)
   */
  @Override
  public final void info(Object message) {
    log(name, LogLevel.LOG_LEVEL_INFO, message);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#info(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void info(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_INFO, message, t);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#warn(java.lang.Object)
   */
  @Override
  public final void warn(Object message) {
    log(name, LogLevel.LOG_LEVEL_WARN, message);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#warn(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void warn(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_WARN, message, t);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#error(java.lang.Object)
   */
  @Override
  public final void error(Object message) {
    log(name, LogLevel.LOG_LEVEL_ERROR, message);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#error(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void error(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_ERROR, message, t);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#fatal(java.lang.Object)
   */
  @Override
  public final void fatal(Object message) {
    // Fatal has rank 8, below off (10), so even fatal entries are dropped while the writer stays
    // at its default level.
    log(name, LogLevel.LOG_LEVEL_FATAL, message);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#fatal(java.lang.Object, java.lang.Throwable)
   */
  @Override
  public final void fatal(Object message, Throwable t) {
    log(name, LogLevel.LOG_LEVEL_FATAL, message, t);
  }

  /**
   * The name parameter shadows the field; every caller passes the field, so each entry carries
   * this logger's short name.
   */
  private void log(String name, LogLevel messageLevel, Object message) {
    writer.log(name, messageLevel, message);
  }


  /**
   * The writer appends the throwable's text after the message; the shorter overload reaches the
   * same writer method with a null throwable.
   */
  private void log(String name, LogLevel messageLevel, Object message, Throwable t) {
    writer.log(name, messageLevel, message, t);
  }
  
  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isDebugEnabled()
   */
  @Override
  public final boolean isDebugEnabled() {
    // Uses the same rank test as the writer's filter, so true means a debug call would print.
    // Callers can use it to skip building costly messages.
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_DEBUG);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isErrorEnabled()
   */
  @Override
  public final boolean isErrorEnabled() {
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_ERROR);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isFatalEnabled()
   */
  @Override
  public final boolean isFatalEnabled() {
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_FATAL);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isInfoEnabled()
   */
  @Override
  public final boolean isInfoEnabled() {
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_INFO);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isTraceEnabled()
   */
  @Override
  public final boolean isTraceEnabled() {
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_TRACE);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#isWarnEnabled()
   */
  @Override
  public final boolean isWarnEnabled() {
    return writer.isLevelEnabled(LogLevel.LOG_LEVEL_WARN);
  }

  /* (non-Javadoc)
   * @see com.lorvoria.apache.commons.logging.Log#errorIfObjectIsNull(java.lang.Object, java.lang.Object)
   */
  @Override
  public final void errorIfObjectIsNull(Object object, Object errorMessage) {
    // Logs at error level only when object is null, and that entry is still subject to the
    // writer's level filter.
    if (object == null) {
      error(errorMessage);
    }
  }

}
