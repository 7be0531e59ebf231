/*
 * Reads the remove and change color settings, parses each as a "#RRGGBB" value and combines them
 * with Maybe.zip and ColorPair.FACTORY into an optional color pair.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.ConfigSettings;

import app.editor.Maybe;

import java.awt.Color;

public final class TrackChangesStyles {
    
    public static Maybe<ColorPair> createStyles(ConfigSettings cs) {
        String removeColor = cs.getSetting("wysiwygeditor.trackchanges.remove");
        String changeColor = cs.getSetting("wysiwygeditor.trackchanges.change");
        Maybe<Color> removeColorMaybe = parseColor(removeColor);
        Maybe<Color> changeColorMaybe = parseColor(changeColor);
        // The change color is passed to zip first and the remove color second.
        return Maybe.zip(changeColorMaybe, removeColorMaybe, ColorPair.FACTORY);
    }

    private static Maybe<Color> parseColor(String color) {
        // Only the "#RRGGBB" form is accepted. Non-hex digits there give an empty result, and a
        // null setting throws at length().
        if (color.length() == 7 && color.startsWith("#")) {
          try {
            // The six hex digits after "#" form one RGB int. For example, "#102030" gives red
            // 0x10, green 0x20 and blue 0x30.
            int i = Integer.parseInt(color.substring(1), 16);
            return Maybe.some(new Color(i));
          } catch (NumberFormatException e) {
            return Maybe.empty();
          }
        }
        return Maybe.empty();
    }    
}
