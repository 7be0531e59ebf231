/*
 * Records which characters of a string fall below 256 in a flag table, so a membership test is a
 * single array lookup.
 */
package app.editor;

public final class CharSet {
   final boolean[] flags;

   CharSet(String s) {
      this.flags = new boolean[256];

      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         // Characters at or above 256 are dropped, so contains reports false for them.
         if(c < 256) {
            this.flags[c] = true;
         }
      }

   }

   final boolean contains(char c) {
      if(c < 256 && this.flags[c]) {
         return true;
      } else {
         return false;
      }
   }
}
