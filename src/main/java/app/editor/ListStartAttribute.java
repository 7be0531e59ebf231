/*
 * Builds a start attribute for an ordered list: null or "1" gives an empty string, and "3" gives '
 * start="3"'.
 */
package app.editor;

public final class ListStartAttribute implements AttributeMaker {
   public final String make(String start) {
      if(start == null || start.equals("1")) {
         return "";
      }

      return new StringBuilder(" start=\"").append(start).append('"').toString();
   }
}
