/*
 * Style attribute rule that removes every property except those starting with mso-list, because
 * isPropertyEnd returns true for all others.
 */
package app.editor;

public final class ListStyleAttributeRule extends StyleAttributeRule {
   @Override
   protected final boolean isPropertyEnd(CharCursor cursor) {
      char first = cursor.current();
      char[][] candidates = msoListProperties.lookup(first);
      if(candidates != null && cursor.matchesAnyAt(cursor.cursor, candidates)) {
         return false;
      }

      return true;
   }
}
