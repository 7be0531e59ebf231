/*
 * Cleans HTML by running a fixed sequence of TagHandler passes. Each pass copies text from a
 * CharCursor into a TextBuffer while its handler rewrites what it recognizes. Mode 1 selects the
 * list rule set, and any other value selects the default set. After each pass the buffers swap, so
 * the next pass reads the previous output. The last handler is repeated until a pass reports no
 * match.
 */
package app.editor;

public final class WordHtmlRules {
   private static TagHandler[] defaultRules = new TagHandler[]{new XmlHandler(), new HeadHandler(), new ClassHandler(), new BodyHandler()};
   private static TagHandler[] listRules = new TagHandler[]{new XmlHandler(), new MarkupScanner(), new BodyHandler()};

   public static String clean(String html, int mode) {
      CharCursor cursor = new CharCursor(html);
      TextBuffer out = new TextBuffer(html.length());
      TagHandler[] rules = mode == 1 ? listRules : defaultRules;
      int last = rules.length - 1;

      for(int i = 0; i < last; ++i) {
         applyRules(cursor, out, rules[i]);
         swapBuffers(cursor, out);
      }

      // the last rule is repeated until it no longer matches
      while(applyRules(cursor, out, rules[last])) {
         swapBuffers(cursor, out);
      }

      return out.toString();
   }

   /**
    * The previous input array is reused as the next output array.
    */
   private static void swapBuffers(CharCursor cursor, TextBuffer out) {
      char[] previous = cursor.chars;
      cursor.reset(out.chars, out.length);
      out.chars = previous;
      out.length = 0;
   }

   private static boolean applyRules(CharCursor cursor, TextBuffer out, TagHandler handler) {
      int length = cursor.length;
      char[] chars = cursor.chars;
      cursor.setCursor(0);
      char c = ' ';
      boolean[] stopChars = handler.getStopChars();
      int pos = 0;
      int copied = 0;
      boolean matched = false;

      while(copied < length) {
         // Characters at or above 256 never stop the scan; others stop it only when the handler's
         // stop table flags them.
         while(pos < length && ((c = chars[pos]) >= 256 || !stopChars[c])) {
            ++pos;
         }

         if(pos >= length) {
            out.append(chars, copied, length - copied);
            break;
         }

         // A line break is copied with the text before it, so the handler gets the break in c
         // while the cursor sits just after it.
         if(c == '\n' || c == '\r') {
            ++pos;
         }

         if(pos != copied) {
            out.append(chars, copied, pos - copied);
         }

         if(pos == length) {
            break;
         }

         cursor.tagStart = pos;
         cursor.cursor = pos;
         // On a match the handler has written its output and left the resume position in tagStart.
         if(handler.handle(cursor, out, c)) {
            matched = true;
            int next = cursor.tagStart;
            cursor.cursor = next;
            pos = next;
            copied = next;
            continue;
         }

         // The stop character is copied with the next chunk, since copied now points at it; after
         // a line break pos has already moved past the break.
         copied = pos;
         if(c != '\n' && c != '\r') {
            ++pos;
         }
      }

      return matched;
   }
}
