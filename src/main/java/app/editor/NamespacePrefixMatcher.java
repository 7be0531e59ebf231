package app.editor;

/**
 * Removes an attribute whose name has a namespace prefix (o:title, v:shapes, w:st, xmlns:o ...)
 * from the tag it is in.
 */
final class NamespacePrefixMatcher {

   /**
    * True when such an attribute starts at the cursor inside a start tag: it is then left out of
    * the output, the space before it too, and tagStart is after it.
    */
   final boolean match(CharCursor cursor, TextBuffer out) {
      int start = cursor.tagStart;
      if(!cursor.followsWhitespace(start) || !cursor.seekOpenTagBackward(start)) {
         return false;
      }
      int nameEnd = start;
      boolean prefixed = false;
      while(nameEnd < cursor.length && isNameChar(cursor.chars[nameEnd])) {
         // A colon anywhere in the name counts, so both xmlns:o and o:title are taken.
         prefixed |= cursor.chars[nameEnd] == ':';
         ++nameEnd;
      }
      if(!prefixed) {
         return false;
      }
      int end = nameEnd;
      cursor.cursor = nameEnd;
      // A prefixed name with no '=' is removed by itself, with no value to skip.
      if(cursor.skipWhitespace() && cursor.current() == '=') {
         cursor.cursor = start;
         if(!cursor.parseAttributeValue()) {
            return false;
         }
         end = cursor.valueNext;
      }
      out.trimTrailingWhitespace();
      cursor.setCursor(end);
      return true;
   }

   /**
    * Hyphen, underscore and dot count as name characters, so names like w:st-x stay whole.
    */
   private static boolean isNameChar(char c) {
      return Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
   }
}
