/*
 * Converts CSS colour text into java.awt.Color by reaching into private members of
 * javax.swing.text.html.CSS through reflection. The static block looks these up once: the nested
 * class whose name ends in ColorValue with its field c, and the method stringToColor(String). A
 * lookup that fails leaves its reference null and logs an error. toColor reads the field from a
 * ColorValue object, or passes any other object's toString to stringToColor, and returns null
 * after logging if either step throws.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.text.html.CSS;

/**
 * Parses CSS colour strings into Java colour objects
 *
 */
public final class CssColorParser {
   private static final Log LOG = LogFactory.getLog(CssColorParser.class);

   private static final Method stringToColorMethod;
   private static final Field colorValueField;
   private static final Class<?> colorValueClass;

   static {
      Class<?> colorValueClassTemp = null;
      Field colorValueFieldTemp = null;
      try {
         Class<?>[] classes = CSS.class.getDeclaredClasses();
         for (final Class<?> clazz : classes) {
            if (clazz.getName().endsWith("ColorValue")) {
               colorValueClassTemp = clazz;
               break;
            }
         }
         // If no nested class matched, colorValueClassTemp is still null here. The exception this
         // raises is caught below, which leaves the class null.
         colorValueFieldTemp = colorValueClassTemp.getDeclaredField("c");
         colorValueFieldTemp.setAccessible(true);
      } catch (Exception e) {
         colorValueClassTemp = null;
         LOG.error("Failed to get CSS.LengthValue class.", e);
      }
      Method stringToColorMethodTemp = null;
      try {
         stringToColorMethodTemp = CSS.class.getDeclaredMethod("stringToColor", String.class);
         stringToColorMethodTemp.setAccessible(true);
      } catch (Exception e) {
         stringToColorMethodTemp = null;
         LOG.error("Failed to get CSS.stringToColor class.", e);
      }
      colorValueClass = colorValueClassTemp;
      colorValueField = colorValueFieldTemp;
      stringToColorMethod = stringToColorMethodTemp;
   }

   private CssColorParser() {}

   public static Color toColor(Object colorString) {
      if (colorString == null) return null;
      // getClass never returns null, so a failed class lookup makes this test false and every
      // input goes to stringToColor.
      if (colorString.getClass() == colorValueClass) {
         try {
            return (Color) colorValueField.get(colorString);
         } catch (Exception e) {
            LOG.error("Failed to retrieve color value.", e);
            return null;
         }
      }
      try {
         return (Color) stringToColorMethod.invoke(null, colorString.toString());
      } catch (Exception e) {
         LOG.error("Failed to convert string to color.", e);
         return null;
      }
   }

   public static boolean isWordAt(String str, int index) {
      // True when the four characters at index form a whole word, with a string end or whitespace
      // on each side. Example: "a none b" at index 2 gives true, and "nones" at index 0 gives
      // false.
      if (index < 0 || index + 4 > str.length()) return false;
      if (index != 0 && !Character.isWhitespace(str.charAt(index - 1))) return false;
      if (index + 4 != str.length() && !Character.isWhitespace(str.charAt(index + 4))) return false;
      return true;
   }

   public static String expandShortHex(String colorString) {
      // Only a four-character form starting with # is expanded, by doubling each digit: "#abc"
      // becomes "#aabbcc", while "#abcd" passes unchanged.
      if (colorString.startsWith("#") && colorString.length() == 4) {
         final char r = colorString.charAt(1);
         final char g = colorString.charAt(2);
         final char b = colorString.charAt(3);
         return "#" + r + r + g + g + b + b;
      }
      return colorString;
   }

   public static Color parseColor(String s) {
      s = expandShortHex(s);

      return toColor(s);
   }
}
