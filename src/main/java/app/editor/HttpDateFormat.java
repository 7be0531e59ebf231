package app.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date format of HTTP headers: English names, GMT. One instance is shared by the threads that
 * load content, so every use locks it.
 */
public final class HttpDateFormat {

    /**
     * SimpleDateFormat keeps state while it works, so it is touched only inside the synchronized
     * methods.
     */
    private final SimpleDateFormat format;

    private HttpDateFormat(SimpleDateFormat format) {
        this.format = format;
    }

    public static HttpDateFormat create(String pattern) {
        // Locale.US keeps day and month names English whatever the default locale.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // GMT, so formatted dates carry no local offset.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new HttpDateFormat(format);
    }

    /** Reads a header date; day and month names match in any case. */
    public synchronized Date parse(String date) throws ParseException {
        return format.parse(date);
    }

    public synchronized String format(Date date) {
        return format.format(date);
    }
}
