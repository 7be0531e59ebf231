/*
 * Handles a style= attribute at the cursor. After checking that the attribute lies in an opening
 * tag, it parses the quoted value and lets stripProperties remove unwanted properties, returning
 * whether the attribute was rewritten.
 */
package app.editor;

public class StyleAttributeRule extends StylePropertyStripper {
   private static final char[] STYLE_ATTR = "style=".toCharArray();

   public final boolean matchStyleAttribute(CharCursor cursor, TextBuffer out) {
      if(!cursor.matchesAtCursor(STYLE_ATTR)) {
         return false;
      }

      int attrStart = cursor.tagStart;
      if(!cursor.seekOpenTagBackward(attrStart)) {
         return false;
      }

      // The backward search moved the cursor, so it is put back on the attribute before the value
      // is parsed.
      cursor.cursor = attrStart;
      if(cursor.parseAttributeValue() && this.stripProperties(cursor, out, attrStart, cursor.valueStart, cursor.valueEnd, cursor.valueNext)) {
         return true;
      }

      return false;
   }
}
