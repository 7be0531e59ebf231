package app.editor;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a string with the characters XML gives a meaning to replaced by entities.
 */
public final class XmlEscaper {

    /**
     * One shared instance serves every caller, as it holds no state.
     */
    public static final XmlEscaper INSTANCE = new XmlEscaper();

    private XmlEscaper() {
    }

    /**
     * Escapes the markup characters of element content: &amp;, &lt; and &gt;.
     */
    public void escape(Writer writer, String string) throws IOException {
        write(writer, string, false);
    }

    /**
     * Escapes the markup characters and the quotes, for a quoted attribute value.
     */
    public void escapeAttribute(Writer writer, String string) throws IOException {
        write(writer, string, true);
    }

    private static void write(Writer writer, String string, boolean attribute) throws IOException {
        for (int i = 0; i < string.length(); i++) {
            final char c = string.charAt(i);
            switch (c) {
                case '&': writer.write("&amp;"); break;
                case '<': writer.write("&lt;"); break;
                case '>': writer.write("&gt;"); break;
                // Quotes become entities only in attribute values, so either quote style can
                // delimit a value. In element content they stay literal.
                case '"': writer.write(attribute ? "&quot;" : "\""); break;
                case '\'': writer.write(attribute ? "&#39;" : "'"); break;
                // Every other character, non-ASCII included, is written unchanged.
                default: writer.write(c);
            }
        }
    }
}
