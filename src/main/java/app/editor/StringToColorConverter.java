/*
 * Turns a colour string into the swatch background via CssColorParser.parseColor.
 */
package app.editor;

import java.awt.Color;

final class StringToColorConverter implements Mapper<String, Color> {

   @Override
   public Color apply(String value) {
      return CssColorParser.parseColor(value);
   }
}
