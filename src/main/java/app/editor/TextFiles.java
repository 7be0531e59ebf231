package app.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads whole text files and streams into strings.
 */
public final class TextFiles {

    private TextFiles() {
    }

    /** The file's text in the platform's encoding. */
    public static String readFile(File file) throws IOException {
        // Charset.defaultCharset() is the JVM's default, which can differ from one machine to
        // another.
        return readFileWithEncoding(file, Charset.defaultCharset().name());
    }

    /** The file's text in the named encoding. */
    public static String readFileWithEncoding(File file, String encoding) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Charset.forName throws for an unknown or illegal name before anything is read. The
            // finally block still closes the file.
            return StreamUtils.readString(in, Charset.forName(encoding));
        } finally {
            in.close();
        }
    }

    /** All the text the reader gives; the reader is closed. */
    public static String readAll(Reader reader) throws IOException {
        try {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            // The loop ends only when read returns -1 at the end of the stream.
            for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } finally {
            // The reader is closed even when a read throws.
            reader.close();
        }
    }
}
