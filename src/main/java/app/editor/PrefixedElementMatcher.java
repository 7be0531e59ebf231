package app.editor;

/**
 * Removes the start and end tags of elements whose name has a namespace prefix (o:p, st1:place,
 * v:shape ...), keeping what is between them; a VML image becomes an img tag.
 */
final class PrefixedElementMatcher {

   /** True, with tagStart where copying resumes, when such a tag starts at the cursor. */
   final boolean match(CharCursor cursor, TextBuffer out) {
      int start = cursor.tagStart;
      if(cursor.current() != '<') {
         return false;
      }
      // Skips the slash of an end tag, so both <o:p> and </o:p> are handled.
      int nameStart = start + 1;
      if(nameStart < cursor.length && cursor.chars[nameStart] == '/') {
         ++nameStart;
      }
      int nameEnd = nameStart;
      boolean prefixed = false;
      // The name runs over letters, digits and colons, and any colon in it marks a prefix.
      while(nameEnd < cursor.length && (Character.isLetterOrDigit(cursor.chars[nameEnd]) || cursor.chars[nameEnd] == ':')) {
         prefixed |= cursor.chars[nameEnd] == ':';
         ++nameEnd;
      }
      // A plain name such as <p>, or a '<' with no name after it, is not handled here.
      if(!prefixed || nameEnd == nameStart) {
         return false;
      }
      // VML images are tried first, before the generic tag removal.
      if(VmlImageConverter.convertVmlImage(cursor, out)) {
         return true;
      }
      cursor.cursor = nameEnd;
      if(!cursor.seekChar('>')) {
         return false;
      }
      // Steps past the '>' so copying resumes after the tag.
      cursor.setCursor(cursor.cursor + 1);
      return true;
   }
}
