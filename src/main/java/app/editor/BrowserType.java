/*
 * Names six browser kinds as enum constants, the last being UNKNOWN.
 */
package app.editor;

public enum BrowserType {
  SAFARI,
  IE,
  FIREFOX,
  OPERA,
  CHROME,
  UNKNOWN,
}
