/*
 * Looks UI strings up by numeric id, handing each call straight to ResourceStrings: get and
 * getString give the same text, and the format and getFormatted variants pass one value or an
 * array of values to ResourceStrings.getFormatted.
 */
package app.editor;

import java.util.Locale;

/**
 * The UI's strings by numeric id, read through {@link ResourceStrings}.
 */
public final class Messages {

    private Messages() {
    }

    public static String getString(int id) {
        return ResourceStrings.getString(id);
    }

    public static String get(int id) {
        return ResourceStrings.getString(id);
    }

    public static String format(int id, String value) {
        return ResourceStrings.getFormatted(id, value);
    }

    public static String format(int id, String[] values) {
        return ResourceStrings.getFormatted(id, values);
    }

    public static String getFormatted(int id, String value) {
        return ResourceStrings.getFormatted(id, value);
    }

    public static Locale getLocale() {
        return ResourceStrings.getLocale();
    }
}
