package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset the lexer keeps its text buffer in.
 */
public final class ByteCodec {

    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private ByteCodec() {
    }

    /**
     * Decodes length bytes from start; bytes that are malformed in the charset become its
     * replacement character rather than throwing.
     */
    public static String decodeBytes(byte[] bytes, int start, int length, Charset charset) {
        return new String(bytes, start, length, charset);
    }
}
