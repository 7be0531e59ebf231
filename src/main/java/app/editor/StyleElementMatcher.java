package app.editor;

/**
 * Skips a whole style element, its rules with it.
 */
final class StyleElementMatcher {
   private static final char[] OPEN = "<style".toCharArray();
   private static final char[] CLOSE = "</style>".toCharArray();

   /** True, with tagStart after the element, when a style element starts at the cursor. */
   final boolean match(CharCursor cursor) {
      if(!cursor.matchesAtCursor(OPEN)) {
         return false;
      }
      // Past the end of the text, next is 0, so "<style" as the very last chars never matches.
      char next = cursor.cursor + OPEN.length < cursor.length ? cursor.chars[cursor.cursor + OPEN.length] : 0;
      // Only "<style>" or "<style" followed by whitespace starts the element; "<styles" and
      // "<style/>" do not.
      if(next != '>' && !Character.isWhitespace(next)) {
         return false;
      }
      // An element with no closing tag is not skipped at all.
      if(!cursor.findSequenceToEnd(CLOSE)) {
         return false;
      }
      cursor.setCursor(cursor.cursor + CLOSE.length);
      return true;
   }
}
