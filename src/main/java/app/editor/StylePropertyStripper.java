/*
 * Removes unwanted CSS properties from a semicolon-separated declaration list, such as a style
 * attribute value or a rule body, and writes the kept text to out. Subclasses decide for each
 * property through isPropertyEnd. stripProperties copies the text between removed properties and
 * drops the whole construct when nothing is kept. It reports false when nothing was removed, so
 * the caller leaves the input as it is.
 */
package app.editor;

public class StylePropertyStripper {
   protected static final KeywordIndex msoListProperties = new KeywordIndex(new String[]{"mso-list"});
   /**
    * Keywords are tried at the property start, so "mso-" covers every mso- property; mso-list
    * properties are checked first and kept.
    */
   private static KeywordIndex ignoredStyles = new KeywordIndex(new String[]{"font-color", "horiz-align", "language", "list-image-", "mso-", "page:", "separator-image", "tab-stops", "tab-interval", "text-underline", "text-effect", "text-line-through", "table-border-color-dark", "table-border-color-light", "vert-align", "vnd.ms-excel."});

   // whether the property at the cursor is to be removed
   protected boolean isPropertyEnd(CharCursor cursor) {
      char first = cursor.current();
      char[][] candidates = msoListProperties.lookup(first);
      if(candidates != null && cursor.matchesAnyAt(cursor.cursor, candidates)) {
         return false;
      }

      candidates = ignoredStyles.lookup(first);
      if(candidates != null && cursor.matchesAnyAt(cursor.cursor, candidates)) {
         return true;
      }

      return false;
   }

   /**
    * copyStart is where pending source text begins, valueStart to valueEnd holds the declarations,
    * and resumeAt is where scanning continues after the construct.
    */
   protected final boolean stripProperties(CharCursor cursor, TextBuffer out, int copyStart, int valueStart, int valueEnd, int resumeAt) {
      int pos = valueStart;
      int savedLength = out.length;
      cursor.cursor = valueStart;
      boolean removed = false;
      boolean kept = false;

      // Each pass handles one declaration; pos marks its start, before any leading whitespace.
      while(pos < valueEnd && cursor.skipWhitespace() && cursor.cursor < valueEnd) {
         if(this.isPropertyEnd(cursor)) {
            removed = true;
            // Text from copyStart up to this property is flushed before the property is skipped.
            if(pos != copyStart) {
               out.append(cursor.chars, copyStart, pos - copyStart);
            }

            // A removed property runs through its ';', or to valueEnd when it has none.
            if(cursor.seekCharUntil(';', valueEnd)) {
               pos = cursor.advance(1);
               copyStart = pos;
               continue;
            }

            copyStart = valueEnd;
         } else {
            kept = true;
            if(cursor.seekCharUntil(';', valueEnd)) {
               pos = cursor.advance(1);
               continue;
            }
         }

         break;
      }

      // Nothing was appended on this path, so out is unchanged.
      if(kept && !removed) {
         return false;
      }

      // Example: "color:red; mso-x:1; margin:0" becomes "color:red; margin:0".
      if(kept && removed) {
         if(resumeAt != copyStart) {
            out.append(cursor.chars, copyStart, resumeAt - copyStart);
         }
      } else {
         // nothing is left, so the whole construct is dropped
         out.length = savedLength;
         // Whitespace that out already held before the construct is trimmed as well.
         out.trimTrailingWhitespace();
      }

      cursor.setCursor(resumeAt);
      return true;
   }
}
