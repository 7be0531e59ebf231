package app.editor;

public final class StringUtils {

    /**
     * Returns the text after the last digit: "12px" gives "px", "50%" gives "%", a bare "12" gives
     * "px". Empty input throws StringIndexOutOfBoundsException.
     */
    public static String extractUnit(final String x) {
        String result = x;
        int pos = x.length() - 1;

        for (int i = pos; i >= 0; i--)
            if (Character.isDigit(result.charAt(i))) {
                pos = i + 1;
                break;
            }
        result = x.substring(pos);
        if (result.isEmpty())
            result = "px";
        return result;
    }

    public static String removeSuffix(final String input,
            final String suffix)
    {
        return input.endsWith(suffix) ? input.substring(0,
                input.length() - suffix.length()) : input;
    }

    /**
     * Gives a bare number the unit: "12" with "px" gives "12px". A value that ends in a unit, such
     * as "1.5em" or "50%", is returned as it is.
     */
    public static String normalizeUnit(final String value, final String unit) {
        return !value.isEmpty() && Character.isDigit(value.charAt(value.length() - 1)) ? value + unit : value;
    }
}
