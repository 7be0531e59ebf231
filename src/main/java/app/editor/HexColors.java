/*
 * Formats a Color as a lowercase "#rrggbb" string, building each channel from a two-digit hex
 * part.
 */
package app.editor;

import java.awt.Color;

public final class HexColors {
    private static String toHexPart(int intCode) {
        String value = Integer.toHexString(intCode);
        int length = value.length();
        // Channel values 0 to 255 give one or two hex digits, and one digit is padded, so 10
        // becomes "a" and then "0a". Negative input yields eight digits and is rejected here.
        if (length <= 0 || length >= 3) {
            throw new IllegalArgumentException("Invalid hex part value: intCode");
        }

        if (length == 1) {
            return new StringBuilder("0").append(value).toString();
        } else {
            return value;
        }
    }

    /**
     * For example, red 255, green 10 and blue 0 give "#ff0a00".
     */
    public static String toHexString(Color c) {
        String red = toHexPart(c.getRed());
        String green = toHexPart(c.getGreen());
        String blue = toHexPart(c.getBlue());
        return new StringBuilder("#").append(red).append(green).append(blue).toString();
    }
}
