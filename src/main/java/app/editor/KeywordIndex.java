/*
 * Groups keywords by their first character into 128 buckets, so a caller fetches only the
 * candidates that could match at a position. Characters 128 and above share bucket 0.
 */
package app.editor;

public final class KeywordIndex {
   final char[][][] buckets;

   KeywordIndex(String[] keywords) {
      this.buckets = new char[128][][];

      for(int i = 0; i < keywords.length; ++i) {
         char[] keyword = keywords[i].toCharArray();
         // Each keyword must be non-empty, because its first character picks the bucket.
         char first = keyword[0];
         if(first >= 128) {
            first = 0;
         }

         if(this.buckets[first] == null) {
            this.buckets[first] = new char[][]{keyword};
         } else {
            char[][] existing = this.buckets[first];
            int count = existing.length;
            // Each addition copies the bucket into an array one longer, which keeps the keywords
            // in input order.
            this.buckets[first] = new char[count + 1][];
            System.arraycopy(existing, 0, this.buckets[first], 0, count);
            this.buckets[first][count] = keyword;
         }
      }

   }

   final char[][] lookup(char c) {
      // Returns null for a bucket that no keyword filled, and callers check for that.
      return this.buckets[c >= 128 ? 0 : c];
   }
}
