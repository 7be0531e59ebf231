package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.Charset;

public final class CharsetSniffer {
    private CharsetSniffer() {
    }

    /**
     * Detects for an explicitly defined encoding in an HTML page.
     *
     * @param html            The HTML to detect the encoding for
     * @param defaultEncoding The default encoding when one is not explicitly given
     * @return detected and parsed encoding (or the name of an unsupported one),
     *         or <code>defaultEncoding</code> if not found
     */
    public static Either<String, Charset> detectCharset(String html, Either<String, Charset> defaultEncoding) {
        // Matching is case-insensitive, so the returned charset name is lower case too.
        final String htmlLowerCase = html.toLowerCase();
        int pos = htmlLowerCase.indexOf("<meta");
        while (pos >= 0) {
            int end = htmlLowerCase.indexOf('>', pos);
            if (end < 0)
                return defaultEncoding;

            //potential meta tag
            final String header = htmlLowerCase.substring(pos, end);
            if (header.indexOf("http-equiv") > 0 && header.indexOf("content-type") > 0) {
                final int charsetInd = header.indexOf("charset=");

                // Index 0 is impossible here because the header starts with "<meta".
                if (charsetInd > 0) {
                    int start = header.indexOf('"', charsetInd);
                    int singleQuoteStart = header.indexOf('\'', charsetInd);
                    if (start < 0) {
                        if (singleQuoteStart < 0) { // unquoted value runs to the end of the tag
                            start = header.length();
                        } else {
                            start = singleQuoteStart;
                        }
                    } else {
                        // Whichever quote comes first after "charset=" ends the value; for
                        // "charset=utf-8'" the single quote wins.
                        if (singleQuoteStart > 0 && singleQuoteStart < start) { // a single quote closes the value first
                            start = singleQuoteStart;
                        }
                    }

                    if (start > 0) {
                        // Skips the eight characters of "charset=", so "charset= utf-8 " yields
                        // "utf-8".
                        String charset = header.substring(charsetInd + 8, start).trim();
                        if (Charset.isSupported(charset)) {
                            return Either.<String, Charset>right(Charset.forName(charset));
                        } else {
                            log.error("Unsupported encoding: " + charset);
                            // An unsupported name comes back on the left so callers can report it
                            // instead of silently using the default.
                            return Either.<String, Charset>left(charset);
                        }
                    }
                }

            }
            // Searching from pos + 1 moves to the next meta tag and guarantees the loop ends.
            pos = htmlLowerCase.indexOf("<meta", pos + 1);
        }

        return defaultEncoding;
    }

    private static final Log log = LogFactory.getLog(CharsetSniffer.class);
}
