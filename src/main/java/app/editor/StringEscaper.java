package app.editor;

import java.io.IOException;
import java.io.StringWriter;

/**
 * This class provides methods for escaping the content of a string.
 *
 */
public final class StringEscaper {

    /**
     * Escapes the characters in the specified string.
     *
     * @param string the string to escape, may be null
     * @return returns the escaped string, null if input string is null.
     */
    public static String escape(String string) {
        if (string == null) {
            return null;
        }
        try {
            // Sizes the buffer at 1.5 times the input, so a 10-character string starts with room
            // for 15, which leaves space for entity expansion.
            StringWriter writer = new StringWriter((int) (string.length() * 1.5));
            XmlEscaper.INSTANCE.escape(writer, string);
            return writer.toString();
        }
        catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new Error(ioe);
        }
    }

    /**
     * Escapes the characters in the specified string for use in an attribute.
     *
     * @param string the string to escape, may be null
     * @return returns the escaped string, null if input string is null.
     */
    public static String escapeAttribute(String string) {
        if (string == null) {
            return null;
        }
        try {
            // Same buffer sizing as escape; only the attribute escaping rules differ.
            StringWriter writer = new StringWriter((int) (string.length() * 1.5));
            XmlEscaper.INSTANCE.escapeAttribute(writer, string);
            return writer.toString();
        }
        catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            throw new Error(ioe);
        }
    }
}
