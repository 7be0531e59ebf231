package app.editor;

/**
 * Cleans the attributes of Word's HTML: a class attribute naming a class whose style rule was
 * removed goes, and a style attribute loses the properties only Word reads.
 */
final class ClassHandler implements TagHandler {
   /**
    * The handler is asked only at 'c' and 's', the first letters of class and style.
    */
   private static final CharSet stopChars = new CharSet("cs");
   private static final char[] CLASS_ATTR = "class=".toCharArray();
   private static final StyleAttributeRule styleRule = new StyleAttributeRule();

   public final boolean handle(CharCursor cursor, TextBuffer out, char first) {
      if(first == 's') {
         return styleRule.matchStyleAttribute(cursor, out);
      }
      int start = cursor.tagStart;
      // Only a class attribute preceded by whitespace, inside an open tag, with a value that
      // parses, goes on.
      if(!cursor.matchesAtCursor(CLASS_ATTR) || !cursor.followsWhitespace(start) || !cursor.seekOpenTagBackward(start)
            || !cursor.parseAttributeValue()) {
         return false;
      }
      int valueLength = cursor.valueEnd - cursor.valueStart;
      // Only a value equal in full to an excluded class counts; a longer or shorter value is kept.
      for(char[] excluded : cursor.excludedValues) {
         if(excluded.length == valueLength && cursor.matchesAt(cursor.valueStart, excluded)) {
            // Whitespace before the attribute is dropped and the cursor skips past its value, so
            // the attribute vanishes from the output.
            out.trimTrailingWhitespace();
            cursor.setCursor(cursor.valueNext);
            return true;
         }
      }
      return false;
   }

   public final boolean[] getStopChars() {
      return stopChars.flags;
   }
}
