/*
 * Recognizes a CSS rule that begins a line inside style content and hands its body to the
 * inherited property stripper. When that removes the whole rule, the last class name of the rule's
 * selector is appended to the cursor's excludedValues list. The cursor must sit on the first
 * character of a line. The selector runs to the first newline or brace, and the body runs to the
 * next closing brace.
 */
package app.editor;

public final class CssBlockRule extends StylePropertyStripper {
   private static final char[] blockStartChars = "\n\r{".toCharArray();
   private static final char[] separatorChars = " \t,".toCharArray();

   public final boolean matchCssBlock(CharCursor cursor, TextBuffer out) {
      int ruleStart = cursor.cursor;
      // Only a rule that starts right after a line break qualifies.
      if(cursor.previous() != '\n' && cursor.previous() != '\r') {
         return false;
      }

      char first = cursor.current();
      if(first == '{' || first == '}') {
         return false;
      }

      int selectorStart = cursor.cursor;
      // The selector ends at the first newline, carriage return or '{'; if a line break comes
      // first, only whitespace may lead to the '{'.
      if(!cursor.seekAnyOf(blockStartChars, cursor.length)) {
         return false;
      }

      int selectorEnd = cursor.cursor;
      if(cursor.current() != '{') {
         if(!cursor.skipWhitespace()) {
            return false;
         }

         if(cursor.current() != '{') {
            return false;
         }
      }

      int bodyStart = cursor.cursor + 1;
      // Braces are not counted, so the body ends at the first '}'.
      if(!cursor.seekChar('}')) {
         return false;
      }

      int bodyEnd = cursor.cursor;
      int afterBlock = bodyEnd + 1;
      int lengthBefore = out.length;
      boolean stripped = this.stripProperties(cursor, out, ruleStart, bodyStart, bodyEnd, afterBlock);
      // A successful strip that left out no longer than before means stripProperties cut out back
      // and trimmed it, so the whole rule was discarded.
      if(stripped && out.length <= lengthBefore) {
         // the whole rule was dropped: remember the class name of its selector
         int classEnd = selectorEnd;
         cursor.cursor = selectorStart;
         if(cursor.seekCharUntil('.', selectorEnd)) {
            // Each pass steps past one dot, so the name taken follows the last dot: for "p.a.b" it
            // is "b".
            do {
               cursor.advance(1);
            } while(cursor.seekCharUntil('.', selectorEnd));

            int classStart = cursor.cursor;
            // The name stops at a space, tab or comma, or else at the selector end.
            if(cursor.seekAnyOf(separatorChars, selectorEnd)) {
               classEnd = cursor.cursor;
            }

            if(classEnd != classStart) {
               int nameLength = classEnd - classStart;
               char[][] previous = cursor.excludedValues;
               int count = previous.length;
               // The array grows by one for each dropped rule, and a name that is already present
               // is added again.
               cursor.excludedValues = new char[count + 1][];
               if(count != 0) {
                  System.arraycopy(previous, 0, cursor.excludedValues, 0, count);
               }

               cursor.excludedValues[count] = new char[nameLength];
               System.arraycopy(cursor.chars, classStart, cursor.excludedValues[count], 0, nameLength);
            }
         }
      }

      return stripped;
   }
}
