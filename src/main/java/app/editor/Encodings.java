package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets the editor names: UTF-8, which is also the default for documents that name none.
 */
public final class Encodings {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * An alias of UTF8, so both names always hold the same instance.
     */
    public static final Charset DEFAULT_CHARSET = UTF8;

    private Encodings() {
    }
}
