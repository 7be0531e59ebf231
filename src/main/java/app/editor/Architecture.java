/*
 * JVM architecture categories that Platform.detect picks from os.arch, with UNKNOWN for everything
 * else.
 */
package app.editor;

public enum Architecture {
  x86, x86_64, UNKNOWN;
}
