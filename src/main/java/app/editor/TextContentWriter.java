/*
 * Writes a fixed string into a supplied stream, encoded with the charset given at construction,
 * and leaves the stream open.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

final class TextContentWriter extends ThrowingConsumer<OutputStream, IOException> {
    private String text;
    private Charset charset;

    TextContentWriter(String text, Charset charset) {
        this.text = text;
        this.charset = charset;
    }

    @Override
    public void accept(OutputStream os) throws IOException {
        os.write(text.getBytes(charset));
    }
}
