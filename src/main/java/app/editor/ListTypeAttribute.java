/*
 * Chooses type "A" when the marker starts with an uppercase letter, and "a" otherwise, including
 * for null.
 */
package app.editor;

public final class ListTypeAttribute implements AttributeMaker {
   public final String make(String marker) {
      if(marker != null && Character.isUpperCase(marker.charAt(0))) {
         return " type=\"A\"";
      }

      return " type=\"a\"";
   }
}
