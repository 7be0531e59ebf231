package app.editor;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A class to hold locale based utility functions
 */
public final class LocaleUtils {

    /**
     * Parses the locales argument in the form "en_GB_var" into a Locale object
     */
    public static Locale parseLocale(String localeString) {
        // A null string, or one with no tokens such as "" or "__", yields the JVM default locale.
        Locale result = Locale.getDefault();

        if (localeString == null) {
            return result;
        }

        // StringTokenizer skips empty tokens, so "en__var" gives language "en" and country "var",
        // with no variant.
        StringTokenizer stringTokenizer = new StringTokenizer(localeString, "_");

        if (stringTokenizer.hasMoreTokens()) {
            String language = stringTokenizer.nextToken();
            String country = nextTokenOrDefault(stringTokenizer, "");
            String variant = nextTokenOrDefault(stringTokenizer, "");
            // Missing parts become "", e.g. "en" gives new Locale("en", "", "").
            result = new Locale(language, country, variant);
        }

        return result;
    }

    /**
     * Returns the next string token from a stringTokenizer.
     * If none available then it returns the defaultValue.
     * @param stringTokenizer  The stringTokenizer to get a value from
     * @param defaultValue  The defaultValue to return if no tokens left in stringTokenizer
     * @return  The string result
     */
    private static String nextTokenOrDefault(StringTokenizer stringTokenizer, String defaultValue) {
        String result = defaultValue;
        if (stringTokenizer.hasMoreTokens()) {
            result = stringTokenizer.nextToken();
        }

        return result;
    }

    /**
     * Checks whether a Locale is parsed from a locale identifier.
     */
    public static boolean isLocale(Locale locale, String localeString) {
        // A null localeString parses to the default locale, so this then tests for the default.
        return locale.equals(parseLocale(localeString));
    }

    /**
     * Checks whether a Locale is one of the listed English locales.
     */
    public static boolean isRestrictedEnglish(Locale locale) {
        // Each entry is parsed again on every call.
        String[] restrictedEnglishLocales = {"en_GB", "en_BR", "en_AU"};
        for (String restrictedEnglishLocale : restrictedEnglishLocales) {
            if (isLocale(locale, restrictedEnglishLocale)) {
                return true;
            }
        }
        return false;
    }
}
