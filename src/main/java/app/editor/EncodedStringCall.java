/*
 * Decodes a form-encoded string argument before passing it to a wrapped string call, on both the
 * active and the inactive path. The wrapped call keeps its own behaviour after decoding, so one
 * that rejects inactive use still does. Only the name changes: it gains an "Encoded " prefix for
 * logging.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.EditorApplet;

import java.nio.charset.Charset;

/**
 * Wraps an API call to feed it transcoded strings.
 */
public final class EncodedStringCall extends TypedCall<String> {

    static final Log log = LogFactory.getLog(EncodedStringCall.class);

    private final TypedCall<String> wrapped;

    private EncodedStringCall(TypedCall<String> wrapped) {
        super("Encoded " + wrapped.getName());
        this.wrapped = wrapped;
    }

    static TypedCall<String> create(TypedCall<String> wrapped) {
        return new EncodedStringCall(wrapped);
    }

    /**
     * Decodes once with the default charset, and lets CharsetSniffer inspect that text with the
     * default charset as its fallback. A charset name it could not map (left) is logged and the
     * first decoding is kept. A detected Charset (right) re-decodes the original encoded input.
     */
    private static String decode(final String encodedValue) {
        final Either<String, Charset> defaultCharset = Either.right(Encodings.DEFAULT_CHARSET);
        final String defaultDecoded = UrlEncoder.decodeForm(encodedValue, Encodings.DEFAULT_CHARSET);
        final Either<String, Charset> detected = CharsetSniffer.detectCharset(defaultDecoded, defaultCharset);
        ArgumentCheck.requireNonNull(detected);
        return detected.fold(new Mapper<String, String>() {
                    @Override
                    public String apply(String charset) {
                        log.debug("Unknown character set " + charset + ", using default");
                        return defaultDecoded;
                    }
                }, new Mapper<Charset, String>() {
                    @Override
                    public String apply(Charset encoding) {
                        return UrlEncoder.decodeForm(encodedValue, encoding);
                    }
                });
    }

    @Override
    public void onInactive(EditorApplet editorApplet, String encodedValue) {
        wrapped.onInactive(editorApplet, decode(encodedValue));
    }

    @Override
    public void onActive(EditorApplet editorApplet, String encodedValue) {
        wrapped.onActive(editorApplet, decode(encodedValue));
    }
}
