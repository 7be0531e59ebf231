/*
 * Computes the relative luminance of an sRGB colour, ranging from 0 for black to 1 for white.
 */
package app.editor;

import java.awt.Color;

public final class RelativeLuminance {
   // Relative luminance as defined by WCAG 2.x.
   public static double luminance(final Color color) {
      final double redL = toLinear(color.getRed()) * 0.2126;
      final double greenL = toLinear(color.getGreen()) * 0.7152;
      final double blueL = toLinear(color.getBlue()) * 0.0722;
      return redL + greenL + blueL;
   }
   private static double toLinear(final int color) {
      final double csrgb = (color / 255.0);
      // Channels at or below 0.03928 are scaled linearly; above that a gamma curve applies, so 128
      // maps to about 0.216.
      if (csrgb <= 0.03928) {
         return csrgb/12.92;
      } else {
         return Math.pow((csrgb + 0.055) / 1.055, 2.4);
      }
   }
}
