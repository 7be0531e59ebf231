/*
 * Enumerates the MIME types a form part can declare, and label returns each constant's MIME
 * string.
 */
package app.editor;

public enum ContentType implements Labeled {
    application_octet_stream("application/octet-stream"),
    text_plain("text/plain")
    ;

    private final String mimeType;

    ContentType(String s) {
        this.mimeType = s;
    }

    @Override
    public String label() {
        return mimeType;
    }
}
