package com.lorvoria.apache.commons.logging;

import app.editor.LabeledEnumLookup;
import app.editor.Labeled;

/**
 * The enum order and the rank must rise together, because filtering compares rank alone.
 */
public enum LogLevel implements Labeled {
  
  LOG_LEVEL_ALL("all", 0, ""),
  
  LOG_LEVEL_HTTPTRACE("httptrace", 1, "[HTTPTRACE] "),
  
  LOG_LEVEL_TRACE("trace", 2, "[TRACE] "),
  
  LOG_LEVEL_HTTP("http", 3, "[HTTP] "),

  LOG_LEVEL_DEBUG("debug", 4, "[DEBUG] "),
  
  LOG_LEVEL_INFO("info", 5, "[INFO] "),
  
  LOG_LEVEL_WARN("warn", 6, "[WARN ]"),
  
  LOG_LEVEL_ERROR("error", 7, "[ERROR] "),
  
  LOG_LEVEL_FATAL("fatal", 8, "[FATAL] "),
  
  /**
   * TESTS ranks above FATAL, so a writer set to it prints only TESTS and OFF messages.
   */
  LOG_LEVEL_TESTS("tests", 9, ""),
  
  LOG_LEVEL_OFF("off", 10, "");
  
  /**
   * The default (minimum) log level to print, also used when a level
   * string is not recognised.
   */
  public static final LogLevel defaultLevel = LOG_LEVEL_OFF;

  private final String label;

  private int rank;

  public final String prefix;

  LogLevel(String label, int rank, String prefix) {
    this.label = label;
    this.rank = rank;
    this.prefix = prefix;
  }


  @Override
  public final String label() {
    return label;
  }
  
  /**
   * Returns defaultLevel (OFF) when no constant matches the string.
   */
  public static LogLevel fromString(String levelString) {
    return LabeledEnumLookup.findConstant(LogLevel.class, levelString).orValue(defaultLevel);
  }

  /**
   * Whether this level ranks at or above the given level.
   */
  public final boolean isAtLeast(LogLevel level) {
    return this.rank >= level.rank ? true : false;
  }

}
