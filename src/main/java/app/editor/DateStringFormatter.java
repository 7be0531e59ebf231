/*
 * Wraps one SimpleDateFormat that uses an English locale and the GMT zone. format and parse are
 * synchronized because SimpleDateFormat keeps mutable state between calls, so one shared instance
 * can serve several threads.
 */
package app.editor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Synchronized format/parse wrapper around a date format in GMT
 */
public final class DateStringFormatter {
    private static final TimeZone utcZone = TimeZone.getTimeZone("GMT");
    private final DateFormat format;

    private DateStringFormatter(DateFormat format) {
        new Mapper<Date, String>() {
            @Override
            public final String apply(Date date) {
                return DateStringFormatter.this.format(date);
            }
        };
        this.format = format;
    }

    public static DateStringFormatter create(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // The fixed GMT zone makes a given Date produce the same text on every machine, whatever
        // its default zone.
        format.setTimeZone(utcZone);
        return new DateStringFormatter(format);
    }

    public synchronized String format(Date date) {
        return format.format(date);
    }

    public synchronized Date parse(String value) throws ParseException {
        return format.parse(value);
    }

}
