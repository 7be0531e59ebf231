package app.editor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the charset an XML document declares in its prolog.
 */
public final class CharsetDetector {

    /**
     * Only a prolog at the start, after optional white space, is read; the encoding value must be
     * quoted, with either kind of quote.
     */
    private static final Pattern PROLOG_ENCODING =
            Pattern.compile("^\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private CharsetDetector() {
    }

    /**
     * The charset named by the prolog's encoding, or UTF-8, XML's own default, when there is no
     * prolog, it names no encoding, or this Java does not know the one named.
     */
    public static Charset detect(String xml) {
        final Matcher matcher = PROLOG_ENCODING.matcher(xml);
        // isSupported is asked first, so an unknown name falls back to UTF-8 instead of forName
        // throwing.
        if (matcher.find() && Charset.isSupported(matcher.group(1))) {
            return Charset.forName(matcher.group(1));
        }
        return StandardCharsets.UTF_8;
    }
}
