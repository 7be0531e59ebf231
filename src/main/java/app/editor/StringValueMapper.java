/*
 * Returns the colour string unchanged; getValueText uses it for plain values.
 */
package app.editor;

final class StringValueMapper implements Mapper<String, String>{

   @Override
   public String apply(String string) {
      return string;
   }
}
