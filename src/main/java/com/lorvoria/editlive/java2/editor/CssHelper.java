package com.lorvoria.editlive.java2.editor;

/**
 * Pieces of CSS text: the case of selectors, quoted font families, the style element around
 * written rules, and one declaration.
 */
public final class CssHelper {

    private CssHelper() {
    }

    /** The text lower-cased, or else upper-cased, or as it is when neither is asked. */
    public static String normalizeCase(String text, boolean lower, boolean upper) {
        // lower wins when both flags are set.
        if (lower) {
            return text.toLowerCase();
        }
        return upper ? text.toUpperCase() : text;
    }

    /**
     * Puts the quote around each family of a font-family list that holds a space and is not
     * quoted yet: Times New Roman, Arial gives 'Times New Roman', Arial.
     */
    public static String quoteFamilyList(String families, String quote) {
        StringBuilder quoted = new StringBuilder();
        // Each piece is trimmed and rejoined with ", ", so "Arial,Verdana" becomes "Arial,
        // Verdana".
        String[] names = families.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (i > 0) {
                quoted.append(", ");
            }
            // A name that starts with either quote mark is kept as it is, even when that mark
            // differs from the given quote.
            boolean alreadyQuoted = name.startsWith("'") || name.startsWith("\"");
            if (name.indexOf(' ') >= 0 && !alreadyQuoted) {
                quoted.append(quote).append(name).append(quote);
            } else {
                quoted.append(name);
            }
        }
        return quoted.toString();
    }

    public static void openStyle(StringBuffer output, String newline) {
        output.append("<style type=\"text/css\">").append(newline);
    }

    public static void closeStyle(StringBuffer output) {
        output.append("</style>");
    }

    /** Appends "name: value;" after the separator that starts each declaration. */
    public static void appendProperty(StringBuffer output, Object name, String value, String separator) {
        // The separator comes first: ("color", "red", " ") appends " color: red;".
        output.append(separator).append(name).append(": ").append(value).append(';');
    }
}
