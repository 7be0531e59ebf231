package app.editor;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Parser;
import javax.swing.text.html.parser.TagElement;

/**
 * The DTD-driven HTML parser with what its subclasses also need to know: the line separator the
 * input uses.
 */
public class BaseHtmlParser extends Parser {

    /**
     * Reset at the start of each parse; read through lineSeparator().
     */
    private String lineSeparator;

    /** The parser's flag that drops the spaces that follow a block's start. */
    private static final Field ignoreSpace;

    static {
        try {
            // Fails at class load with IllegalStateException if the platform's Parser has no such
            // field.
            ignoreSpace = Parser.class.getDeclaredField("ignoreSpace");
            ignoreSpace.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    public BaseHtmlParser(DTD dtd) {
        super(dtd);
    }

    /**
     * An empty in-line tag, such as an image at a paragraph's start, is content as text is: the
     * space after it is kept. So is an object or applet, whose inner markup the editor reads from
     * an attribute, though the DTD gives it content, and a text area, even an empty one.
     */
    @Override
    protected void startTag(TagElement tag) throws ChangedCharSetException {
        // The parent call sets the flag first, so clearing it has to come after.
        super.startTag(tag);
        if ((tag.getElement().isEmpty() || tag.getHTMLTag() == HTML.Tag.OBJECT || tag.getHTMLTag() == HTML.Tag.APPLET
                || tag.getHTMLTag() == HTML.Tag.TEXTAREA)
                && !tag.breaksFlow()) {
            try {
                ignoreSpace.setBoolean(this, false);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Parses the input, noting the first line separator in it. */
    @Override
    public synchronized void parse(Reader in) throws IOException {
        lineSeparator = null;
        super.parse(new FilterReader(in) {
            private boolean afterReturn;

            @Override
            public int read() throws IOException {
                int c = super.read();
                // Skips the end-of-input marker, -1.
                if (c >= 0) {
                    note((char) c);
                }
                return c;
            }

            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                // At end of input n is -1, so the loop does not run.
                int n = super.read(buffer, offset, length);
                for (int i = 0; i < n; i++) {
                    note(buffer[offset + i]);
                }
                return n;
            }

            private void note(char c) {
                // Only the first separator counts; later ones, even of another kind, are ignored.
                if (lineSeparator != null) {
                    return;
                }
                if (afterReturn) {
                    // afterReturn is kept across reads, so a "\r\n" split between two buffer reads
                    // is still seen as one separator.
                    lineSeparator = c == '\n' ? "\r\n" : "\r";
                } else if (c == '\n') {
                    lineSeparator = "\n";
                }
                afterReturn = c == '\r';
            }
        });
    }

    /** The line separator of the last input: "\n" when it had none. */
    protected final String lineSeparator() {
        return lineSeparator == null ? "\n" : lineSeparator;
    }
}
