/*
 * Turns setting text into a Boolean; any text the shared parser yields no value for reads as
 * false.
 */
package app.editor;

import com.lorvoria.editlive.util.BooleanParsers;

public final class BooleanSettings {

    /**
     * A Mapper form of parseBoolean, so it can be passed wherever a parser is expected.
     */
    public static final Mapper<String, Boolean> PARSER = new Mapper<String, Boolean>() {
        @Override
        public Boolean apply(final String text) {
            return parseBoolean(text);
        }
    };

    public static Boolean parseBoolean(final String text) {
        return BooleanParsers.parseBoolean(text).orValue(false);
    }
}
