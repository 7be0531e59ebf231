package app.editor;

/**
 * The last clean-up of Word's HTML, repeated until nothing more matches: the tags of elements
 * with a namespace prefix (o:p, st1:place ...) go, their content staying, and so do inline
 * elements left empty (<span ...></span>), which may empty their parents for the next round.
 */
final class BodyHandler implements TagHandler {
   /**
    * The handler only gets control at a '<'.
    */
   private static final CharSet stopChars = new CharSet("<");
   private static final PrefixedElementMatcher prefixedRule = new PrefixedElementMatcher();
   private static final String[] INLINE_TAGS = {"span", "font", "b", "i", "u", "s", "em", "strong", "strike", "sup", "sub", "small", "big"};

   public final boolean handle(CharCursor cursor, TextBuffer out, char first) {
      if(prefixedRule.match(cursor, out)) {
         return true;
      }
      // When the prefix rule does not match, the scan restarts at the tag's '<', wherever that
      // rule left the cursor.
      cursor.cursor = cursor.tagStart;
      return skipEmptyInline(cursor);
   }

   private static boolean skipEmptyInline(CharCursor cursor) {
      int start = cursor.tagStart;
      for(String tag : INLINE_TAGS) {
         char[] open = ("<" + tag).toCharArray();
         if(!cursor.matchesAt(start, open)) {
            continue;
         }
         // At end of input next is 0, which fails the test below. This is what stops "<s" from
         // matching "<sub" or "<strong".
         char next = start + open.length < cursor.length ? cursor.chars[start + open.length] : 0;
         if(next != '>' && !Character.isWhitespace(next)) {
            continue;
         }
         cursor.cursor = start;
         if(!cursor.seekChar('>')) {
            return false;
         }
         char[] close = ("</" + tag + ">").toCharArray();
         int afterOpen = cursor.cursor + 1;
         // Only a close tag directly after the open tag counts, so "<b></b>" goes but "<b> </b>"
         // stays.
         if(!cursor.matchesAt(afterOpen, close)) {
            return false;
         }
         // Jumps past both tags without copying them to the output, so the empty element is
         // dropped.
         cursor.setCursor(afterOpen + close.length);
         return true;
      }
      return false;
   }

   public final boolean[] getStopChars() {
      return stopChars.flags;
   }
}
