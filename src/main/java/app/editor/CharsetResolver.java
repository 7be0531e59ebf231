/*
 * Resolves a Charset from a Content-Type header value. The first semicolon-separated part is kept
 * as the media type, and any later part starting with "charset" has its value, stripped of
 * surrounding double or single quotes, returned at once if the JVM supports it. Failing that, the
 * type before the slash is looked up in charsetsByType, and each '+'-separated part of the subtype
 * is tried through MapLookupFactory and PathSuffixMapper. With no match, defaultCharset is
 * returned.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

public class CharsetResolver
{
    private static Charset defaultCharset = Encodings.DEFAULT_CHARSET;
    
    /**
     * Charsets keyed by media type, then by one subtype part; only application/xml maps to UTF-8
     * here, and that also covers application/atom+xml through its "xml" part.
     */
    private static final Map<String, Map<String, Charset>> charsetsByType =
        Maps.toMap(Arrays.asList(
            Pair.of("application", Maps.toMap(
                Arrays.asList(
                    Pair.of("xml", Encodings.UTF8))))));

    private static final Log log = LogFactory.getLog(CharsetResolver.class);

    private CharsetResolver() {  }

    /**
     * Extracts the charset from the given Content-Type header value.
     * @param ct the content type header
     * @return the charset, or the default charset if none could be determined
     */
    public static Charset charsetFromContentType(String ct)
    {
        // Parse the content type
        Maybe<String> charsetAsString=Maybe.empty();
        // A null or empty header leaves the media type empty, so the result is defaultCharset.
        if (ct != null && !ct.isEmpty())
        {
            for (String part : ct.toLowerCase().split(";"))
            {
                part = part.trim();
                // The first part, even a blank one, is always taken as the media type and is never
                // parsed as a parameter.
                if (charsetAsString.isEmpty())
                {
                    charsetAsString= Maybe.some(part);
                }
                else if (part.startsWith("charset"))
                {
                    // indexOf gives -1 when there is no '=', which makes equals 0 and skips the
                    // part; otherwise equals indexes the first character of the value.
                    int equals = part.indexOf( '=' ) + 1;
                    if (equals > 0)
                    {
                        int startQuote = part.indexOf('"', equals);
                        int startApostrophe = part.indexOf('\'', equals);
                        int quoteStart=-1, quoteEnd=-1;
                        // A double quote wins when it comes first. Example: charset="utf-8" gives
                        // equals 8, quoteStart 9 and quoteEnd 14, so the name is utf-8.
                        if (startQuote >= 0 && (startApostrophe < 0 || startApostrophe > startQuote))
                        {
                            quoteStart = startQuote + 1;
                            quoteEnd = part.indexOf('"', quoteStart);
                        }
                        if (quoteEnd < 0 && startApostrophe >= 0)
                        {
                            quoteStart = startApostrophe + 1;
                            quoteEnd = part.indexOf( '\'', quoteStart );
                        }
                        // With no closed quote pair, everything after '=' becomes the name, quotes
                        // included.
                        if (quoteStart < 0 || quoteEnd < 0)
                        {
                            quoteStart = equals;
                            quoteEnd = part.length();
                        }

                        // Extract the charset name.
                        final String charsetName = part.substring(quoteStart, quoteEnd).trim();
                        // An unsupported name is only logged, and later parts are still tried.
                        if (Charset.isSupported(charsetName))
                        { return Charset.forName(charsetName); }
                        else
                        { log.error("Unsupported encoding: " + charsetName); }
                    }
                }
            }
        }
        return charsetAsString.flatMap(
            new Mapper<String, Maybe<Charset>>()
            {
                @Override
                public Maybe<Charset> apply( String ctString )
                {
                    // Look up known charsets by media type and subtype.
                    int slash = ctString.indexOf('/');
                    if (slash >= 0)
                    {
                        String type = ctString.substring(0, slash);
                            return
                                Maps.getOptional(charsetsByType, type)
                                .map(new MapLookupFactory( )).flatMap( new PathSuffixMapper( ctString, slash ));
                    }
                    return Maybe.empty();
                }
            })
            .orValue(defaultCharset);
    }
}
