/*
 * Decodes a cached HTTP response body as text, and returns null when the body cannot be read.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class TextResponse {
    private static final Log log = LogFactory.getLog(TextResponse.class);
    private final CachedHttpResponse response;

    public TextResponse(CachedHttpResponse response) {
        this.response = response;
    }

    public String readText() {
        byte[] bytes;

        try {
            bytes = response.getBody();
        } catch (IOException e) {
            log.error("Failed to read from text stream.", e);

            return null;
        }

        // A missing body counts as empty text only for 2xx codes: a 204 gives "", while a 404
        // gives null.
        if (bytes == null)
            if (response.getResponseCode() >= 200 && response.getResponseCode() < 300)
                return "";
            else
                return null;

        try {
            return new String(bytes, response.getCharset());
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported character set when downloading text.", e);

            // Falls back to the platform default charset when the response charset is not
            // supported.
            return new String(bytes);
        }
    }
}
