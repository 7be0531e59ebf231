/*
 * Parses decimal text as an int, turning negative values, null and unparseable text into zero.
 */
package app.editor;

public final class IntParser {
  public final static int parseNonNegative(final String s) {
    int i;
    try {
      final int parsed = Integer.parseInt(s);
      i = parsed >= 0 ? parsed : 0;
    } catch (final NumberFormatException e) {
      i = 0;
    }
    return i;
  }
}
