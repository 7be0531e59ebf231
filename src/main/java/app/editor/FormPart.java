/*
 * Holds one part of a multipart form body: its field name, its content type, an optional filename
 * and charset, and a writer that emits the body bytes on demand. Instances are built only through
 * create, and their fields are final. MultipartEncoder reads the getters to write the part's
 * headers and then calls the writer to stream the body.
 */
package app.editor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FormPart {
    private final String name;

    private final ContentType contentType;
    private final Maybe<String> filenames;

    private final Maybe<Charset> charsets;

    /**
     * It is called only when the part is encoded, so no body bytes are held here.
     */
    private final ThrowingConsumer<OutputStream, IOException> writer;

    private FormPart(String name,
                     ContentType contentType,
                     Maybe<String> filenames,
                     Maybe<Charset> charsets,
                     ThrowingConsumer<OutputStream, IOException> writer) {
        this.name = name;
        this.contentType = contentType;
        this.filenames = filenames;
        this.charsets = charsets;
        this.writer = writer;
    }

    public static FormPart create(String name, ContentType contentType, Maybe<String> filenames, Maybe<Charset> charsets, ThrowingConsumer<OutputStream, IOException> writer) {
        return new FormPart(name, contentType, filenames, charsets, writer);
    }

    public ThrowingConsumer<OutputStream, IOException> getWriter() {
        return writer;
    }

    public String getName() {
        return name;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Maybe<String> getFilenames() {
        return filenames;
    }

    public Maybe<Charset> getCharsets() {
        return charsets;
    }
}
