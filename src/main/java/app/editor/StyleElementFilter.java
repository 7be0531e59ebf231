/*
 * Rewrites the content of a style element by scanning it character by character between "<style"
 * and "</style>". CSS comments go to CssCommentMatcher, at-rules with a brace body are skipped,
 * and rules that begin a line go to CssBlockRule; everything else is copied to out. If nothing was
 * removed, out and the cursor are restored, so the caller sees no match.
 */
package app.editor;

public final class StyleElementFilter {
   private static char[] STYLE_OPEN = "<style".toCharArray();
   private static char[] STYLE_CLOSE = "</style>".toCharArray();
   private static CssCommentMatcher commentHandler = new CssCommentMatcher();
   private static CssBlockRule blockHandler = new CssBlockRule();

   public static boolean filterStyleElement(CharCursor cursor, TextBuffer out) {
      if(!cursor.matchesAtCursor(STYLE_OPEN)) {
         return false;
      }

      int openStart = cursor.cursor;
      // Without a closing tag the element is left untouched.
      if(!cursor.findSequenceToEnd(STYLE_CLOSE)) {
         return false;
      }

      int afterClose = cursor.cursor + STYLE_CLOSE.length;
      int savedOutLength = out.length;
      out.append(STYLE_OPEN, 0, STYLE_OPEN.length);
      int savedLength = cursor.length;
      // limit scanning to the content of the style element
      cursor.reset(cursor.chars, cursor.cursor);
      cursor.setCursor(openStart + STYLE_OPEN.length);
      boolean changed = false;
      // previous starts as a space, so the first character never counts as the start of a line.
      char previous = ' ';
      char next;

      // Character 0 ends the loop; next becomes 0 once the position reaches the limited length.
      for(char current = cursor.current(); current != 0; current = next) {
         boolean matched = false;
         switch(current) {
         case '/':
            matched = commentHandler.match(cursor);
            break;
         case '@':
            boolean atRule;
            if(cursor.current() != '@') {
               atRule = false;
            } else {
               int atPos = cursor.tagStart;
               cursor.advance(1);
               char afterAt = cursor.chars[atPos + 1];
               // An at-rule needs a letter or '_' after '@', then a '{' and a later '}', and it is
               // skipped through that '}' without output.
               if(!Character.isLetter(afterAt) && afterAt != '_') {
                  atRule = false;
               } else if(!cursor.seekChar('{')) {
                  atRule = false;
               } else if(!cursor.seekChar('}')) {
                  atRule = false;
               } else {
                  cursor.setCursor(cursor.cursor + 1);
                  atRule = true;
               }
            }

            matched = atRule;
            break;
         default:
            break;
         }

         // Block rules are only tried on a character that follows a line break, which matches the
         // check in CssBlockRule.
         if(!matched && (previous == '\n' || previous == '\r')) {
            matched = blockHandler.matchCssBlock(cursor, out);
         }

         if(matched) {
            changed = true;
            // Handlers leave the resume point in tagStart, and previous becomes the last output
            // character, so a removed rule followed by a newline still lets the next line start a
            // rule.
            previous = out.length == 0 ? 0 : out.chars[out.length - 1];
            cursor.cursor = cursor.tagStart;
            next = cursor.current();
         } else {
            previous = current;
            out.chars[out.length++] = current;
            int pos = cursor.tagStart + 1;
            cursor.tagStart = pos;
            cursor.cursor = pos;
            next = pos >= cursor.length ? 0 : cursor.chars[cursor.cursor];
         }
      }

      cursor.reset(cursor.chars, savedLength);
      // On change, the closing tag is written and scanning resumes after "</style>"; otherwise out
      // is cut back to savedOutLength and the cursor returns to "<style".
      if(changed) {
         out.append(STYLE_CLOSE, 0, STYLE_CLOSE.length);
         cursor.setCursor(afterClose);
      } else {
         out.length = savedOutLength;
         cursor.setCursor(openStart);
      }

      return changed;
   }
}
