package app.editor;

import java.nio.charset.Charset;

/**
 * The charset a page parameter's text declares (as a Content-Type meta element does), or the
 * default charset when it declares none or one that isn't supported.
 */
public final class ValueDecoder {

    private ValueDecoder() {
    }

    static Charset decode(String text) {
        return orDefault(CharsetSniffer.detectCharset(text, Either.<String, Charset>right(Encodings.DEFAULT_CHARSET)));
    }

    /** The charset, or the default for the name of one that isn't supported. */
    public static Charset orDefault(Either<String, Charset> charset) {
        // The first mapper handles the Left, the name of an unsupported charset. That name is
        // dropped without logging and the default is used.
        return charset.fold(new Mapper<String, Charset>() {
            @Override
            public Charset apply(String unsupported) {
                return Encodings.DEFAULT_CHARSET;
            }
        }, new Mapper<Charset, Charset>() {
            @Override
            public Charset apply(Charset charset) {
                return charset;
            }
        });
    }
}
