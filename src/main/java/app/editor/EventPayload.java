/*
 * Splits pipe-separated event text and keeps the second, third and fourth pieces as first, second
 * and third; equals compares all three fields.
 */
package app.editor;

import java.util.regex.Pattern;

/**
* A payload parsed from pipe-separated event text; the text before the first separator is skipped.
*/
public final class EventPayload {
    private static final Pattern SEPARATOR;

    public final String second;

    private EventPayload(final String rawId, final String rawObjectId, final String data) {
        this.second = rawObjectId;
        this.first = rawId;
        this.third = data;
    }

    public final boolean equals(final Object o) {
        final EventPayload that = (EventPayload)o;
        return this.second.equals(that.second) && this.first.equals(that.first) && this.third.equals(that.third);
    }

    /**
     * For "setBackgroundMode|a|b|c" the split gives four parts, so first is a, second is b and
     * third is c; with fewer than four parts the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static EventPayload parse(final String value) {
        String[] parts;
        String rawId = (parts = EventPayload.SEPARATOR.split(value))[1];
        String rawObjectId = parts[2];
        String postBackData = parts[3];
        
        return new EventPayload(rawId, rawObjectId, postBackData);
    }

    public final String first;
    public final String third;

    static {
        SEPARATOR = Pattern.compile("\\|");
    }
}
