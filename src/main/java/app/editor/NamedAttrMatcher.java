package app.editor;

/**
 * Removes an attribute of a given name, such as class or lang, from the tag it is in.
 */
final class NamedAttrMatcher {
   private final char[] name;

   NamedAttrMatcher(String name) {
      // The '=' keeps "class" from matching "classname" and from matching a bare attribute with no
      // value.
      this.name = (name + "=").toCharArray();
   }

   /**
    * True when the attribute starts at the cursor inside a start tag: it is then left out of the
    * output, the space before it too, and tagStart is after its value.
    */
   final boolean match(CharCursor cursor, TextBuffer out) {
      int start = cursor.tagStart;
      if(!cursor.matchesAtCursor(this.name) || !cursor.followsWhitespace(start) || !cursor.seekOpenTagBackward(start)) {
         return false;
      }
      if(!cursor.parseAttributeValue()) {
         return false;
      }
      // The space before the attribute goes too, so the tag keeps no doubled space.
      out.trimTrailingWhitespace();
      cursor.setCursor(cursor.valueNext);
      return true;
   }
}
