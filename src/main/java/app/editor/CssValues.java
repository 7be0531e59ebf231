/*
 * Converts CSS attribute values into the integer codes the border painter uses: style keywords
 * become fixed codes and lengths become whole pixels, with -1 for anything missing or not
 * recognized.
 */
package app.editor;

public final class CssValues {

    /**
     * Matching is exact and case-sensitive on toString(), so "Solid" returns -1.
     */
    static int parseBorderStyle(Object style) {
        if (style == null) {
            return -1;
        }
        final String tmpStyle = style.toString();
        if ("dashed".equals(tmpStyle)) {
            return 1;
        } else if ("dotted".equals(tmpStyle)) {
            return 3;
        } else if ("double".equals(tmpStyle)) {
            return 4;
        } else if ("groove".equals(tmpStyle)) {
            return 5;
        } else if ("hidden".equals(tmpStyle)) {
            return 6;
        } else if ("inset".equals(tmpStyle)) {
            return 7;
        } else if ("none".equals(tmpStyle)) {
            return 0;
        } else if ("outset".equals(tmpStyle)) {
            return 2;
        } else if ("ridge".equals(tmpStyle)) {
            return 8;
        } else if ("solid".equals(tmpStyle)) {
            return 9;
        } else {
            return -1;
        }
    }

    static int parseBorderWidth(Object width) {
        if ((width == null) || "".equals(width)) {
            return -1;
        }
        CssLengthValue length = CssLengthValue.parse(width);
        if (length == null) {
            return -1;
        }
        // The int cast drops any fractional part of the parsed length.
        return (int) length.getValue();
    }
}
