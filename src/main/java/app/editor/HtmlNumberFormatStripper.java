package app.editor;

/**
 * Processes HTML to find mso-number-format declarations in styles and
 * removes them.
 *
 */
public final class HtmlNumberFormatStripper {

  private StringBuilder buffer;

  private HtmlNumberFormatStripper() {}

  public static String stripNumberFormat(String html) {
    final HtmlNumberFormatStripper stripper = new HtmlNumberFormatStripper();
    // Decoded first because the entity's own ';' would otherwise be read as the end of a style
    // value.
    stripper.buffer = new StringBuilder(html.replaceAll("&#39;", "'"));

    boolean stripped = true;
    // Each pass deletes one declaration, starting at its name, until none is left.
    while (stripped) {
      final int start;
      if ((start = stripper.buffer.indexOf("mso-number-format:")) < 0) {
        stripped = false;
      }
      else {
        // 18 is the length of "mso-number-format:", so scanning starts at the value.
        final int i = stripper.skipStyleValue(start + 18);
        if (start >= 0) {
          stripper.buffer.delete(start, i);
        }
      }
    }

    return stripper.buffer.toString();
  }

  /**
   * @param index position in the buffer just after a found mso-number-format:
   * @return index just past the end of the style value
   */
  private int skipStyleValue(final int index) {
    int processing = index;
    processing -= 18;
    boolean done = processing < 0;
    boolean inQuote = false;
    char quoteChar = 0;
    boolean started = false;
    char previous = 0;
    int i = index;
    while (!done) {
      final char c = buffer.charAt(i);

      if (inQuote) {
        if (c == quoteChar && previous != '\\') {
          inQuote = false;
        }
      }
      else if ((c == '"' || c == '\'') && previous != '\\') {
        if (started) {
          // Closing quote of the style attribute; it is kept.
          return i;
        }
        inQuote = true;
        quoteChar = c;
      }
      else if (c == '}') {
        // End of the rule; it is kept.
        return i;
      }
      if (!Character.isWhitespace(c)) {
        started = true;
      }

      // The value ends at the first ';' outside quotes, which is deleted with it, before the closing
      // quote of the attribute or the '}' of the rule, or at the buffer's last character.
      if (i == buffer.length() - 1 || (c == ';' && !inQuote)) {
        done = true;
      }
      previous = c;
      i++;
    }
    return i;

  }

}
