package app.editor;

/**
 * Skips a CSS comment, from its opening slash-star to the closing star-slash.
 */
final class CssCommentMatcher {
   private static final char[] OPEN = "/*".toCharArray();
   private static final char[] CLOSE = "*/".toCharArray();

   /** True, with tagStart after the comment, when one starts at the cursor and ends. */
   final boolean match(CharCursor cursor) {
      if(!cursor.matchesAtCursor(OPEN)) {
         return false;
      }
      cursor.advance(OPEN.length);
      // An unclosed comment gives false.
      if(!cursor.findSequenceToEnd(CLOSE)) {
         return false;
      }
      cursor.setCursor(cursor.cursor + CLOSE.length);
      return true;
   }
}
