package app.editor;

/**
 * Skips a link tag: any link, or only the links Word writes to the files beside its own copy of
 * the document (its file list, theme, colour scheme and edit data).
 */
final class LinkRelMatcher {
   private static final char[] OPEN = "<link".toCharArray();
   private static final char[] REL = "rel=".toCharArray();
   private static final char[][] WORD_RELS = {"file-list".toCharArray(), "edit-time-data".toCharArray(),
         "ole-object-data".toCharArray(), "themedata".toCharArray(), "colorschememapping".toCharArray(),
         "preview".toCharArray(), "datastoreitem".toCharArray()};

   private final boolean anyLink;

   LinkRelMatcher(boolean anyLink) {
      this.anyLink = anyLink;
   }

   /** True, with tagStart after the tag, when a link tag to skip starts at the cursor. */
   final boolean match(CharCursor cursor) {
      if(!cursor.matchesAtCursor(OPEN)) {
         return false;
      }
      int start = cursor.cursor;
      // The character after "<link" must be '>' or whitespace, so "<linkx" is not taken. Past the
      // end of input it reads 0 and fails.
      char next = start + OPEN.length < cursor.length ? cursor.chars[start + OPEN.length] : 0;
      if(next != '>' && !Character.isWhitespace(next)) {
         return false;
      }
      if(!cursor.seekChar('>')) {
         return false;
      }
      // One past the closing '>'.
      int end = cursor.cursor + 1;
      if(!this.anyLink) {
         // The rel search restarts at the tag's start and stops at end, so a rel= in a later tag
         // is never read.
         cursor.cursor = start;
         if(!cursor.findSequence(REL, end)) {
            return false;
         }
         cursor.advance(REL.length);
         // Skips one opening quote, so rel="themedata" and rel=themedata both match.
         int rel = cursor.current() == '"' || cursor.current() == '\'' ? cursor.cursor + 1 : cursor.cursor;
         if(!cursor.matchesAnyAt(rel, WORD_RELS)) {
            return false;
         }
      }
      cursor.setCursor(end);
      return true;
   }
}
