/*
 * Doubles each backslash in the text, then trims leading and trailing whitespace.
 */
package app.editor;

public final class BackslashEscaper {
   public static String escapeBackslashes(String text) {
      return text.replaceAll("\\\\", "\\\\\\\\").trim();
   }
}
