/*
 * Trims a StringBuilder in place, either at the end for space characters only, or at both ends for
 * any whitespace.
 */
package app.editor;

public final class Sanitizer {

   public static void trimTrailingSpaces(StringBuilder text) {
      int to, i;

      for (to = i = text.length() - 1; i >= 0; i--) {
         if (text.charAt(i) != ' ') {
            break;
         }
      }

      // Deletes from i+1 to to+1; an all-space builder gives i = -1 and is emptied.
      text.delete(i + 1, to + 1);
   }


   public static void trimWhitespace(StringBuilder text) {
      int from, to, i;

      for (from = i = 0; i < text.length(); i++) {
         if (!Character.isWhitespace(text.charAt(i))) {
            break;
         }
      }

      text.delete(from, i);

      for (to = i = text.length() - 1; i >= 0; i--) {
         if (!Character.isWhitespace(text.charAt(i))) {
            break;
         }
      }

      text.delete(i + 1, to + 1);
   }
}
