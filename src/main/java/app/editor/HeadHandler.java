package app.editor;

/**
 * Cleans the head of Word's HTML: its style element loses the properties only Word reads (the
 * classes of the rules that go are remembered), and the links to Word's own files go.
 */
final class HeadHandler implements TagHandler {
   private static final CharSet stopChars = new CharSet("<");
   private static final LinkRelMatcher linkRule = new LinkRelMatcher(false);

   public final boolean handle(CharCursor cursor, TextBuffer out, char first) {
      if(StyleElementFilter.filterStyleElement(cursor, out)) {
         return true;
      }
      // Rewinds to the tag start so the link rule reads the whole tag, whatever the style filter
      // consumed.
      cursor.cursor = cursor.tagStart;
      return linkRule.match(cursor);
   }

   public final boolean[] getStopChars() {
      // Scanning stops at '<'.
      return stopChars.flags;
   }
}
