/*
 * Computes the MD5 of the text's UTF-8 bytes when compute is called and formats it as hex. compute
 * must run before hex, because value stays null until then.
 */
package app.editor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text, read as lower-case hex once computed.
 */
final class Digest {

    private final String text;

    private byte[] value;

    Digest(String text) {
        this.text = text;
    }

    void compute() {
        try {
            value = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hex() {
        StringBuilder hex = new StringBuilder(value.length * 2);
        for (byte b : value) {
            // Each byte gives two digits, high nibble first. Masking with 0xF drops the sign bits,
            // so the byte -1 gives ff.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
