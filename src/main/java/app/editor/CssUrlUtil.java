package app.editor;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * The url() values of style sheets: reading the address out of them, writing them, and resolving
 * them against a style sheet's base.
 */
public final class CssUrlUtil {

    /**
     * Group 1 takes an optional quote and \1 requires the same quote before the ')'. Group 2 is
     * lazy, so url( 'a.png' ) and url( a.png ) both give a.png without the spaces.
     */
    private static final Pattern URL_VALUE = Pattern.compile("url\\(\\s*(['\"]?)(.*?)\\1\\s*\\)", Pattern.CASE_INSENSITIVE);

    private static final List<String> NON_URL_KEYWORDS = Arrays.asList("none", "inherit", "initial");

    private CssUrlUtil() {
    }

    /**
     * The address inside a url() value, without its quotes: url("a b.png") gives a b.png. Null
     * when the value is not a url().
     */
    public static String extractUrl(String value) {
        if (value == null) {
            return null;
        }
        // matches() needs the whole trimmed value to be one url(); 'url(a.png) no-repeat' gives
        // null.
        Matcher matcher = URL_VALUE.matcher(value.trim());
        return matcher.matches() ? matcher.group(2) : null;
    }

    /**
     * The address as a url() value; a value that is already a url() or a keyword such as none is
     * kept as it is.
     */
    public static String wrapUrl(String value) {
        // Keywords are compared trimmed and in lower case, so ' None ' is kept as well.
        if (value == null || extractUrl(value) != null || NON_URL_KEYWORDS.contains(value.trim().toLowerCase())) {
            return value;
        }
        return new CssUrl(value).toString();
    }

    /** The background-image values that name no image. */
    public static List<String> nonUrlKeywords() {
        return NON_URL_KEYWORDS;
    }

    /**
     * The address of a url() value (or of a bare address) resolved against the base; null when it
     * makes no URL.
     */
    public static URL resolveUrl(URL base, String value) {
        String address = extractUrl(value);
        return UrlEncoder.resolveUrl(base, address == null ? value : address);
    }

    /**
     * The style sheet an @import names (url("a.css"), "a.css" or a.css) resolved against the base;
     * null when it names none or makes no URL.
     */
    public static URL resolveUrlChecked(URL base, String importValue) {
        if (importValue == null) {
            return null;
        }
        String address = extractUrl(importValue);
        if (address == null) {
            // A bare address loses one matching pair of quotes; a quote without its partner stays.
            address = importValue.trim();
            if (address.length() > 1 && (address.charAt(0) == '"' || address.charAt(0) == '\'')
                    && address.charAt(address.length() - 1) == address.charAt(0)) {
                address = address.substring(1, address.length() - 1);
            }
        }
        // An empty address, as from url() or a pair of empty quotes, gives null without resolving.
        return address.length() == 0 ? null : UrlEncoder.resolveUrl(base, address);
    }

    /**
     * Rewrites every url() in a value from another style sheet so that it holds the absolute
     * address, resolved against that sheet's base.
     */
    public static String rewriteUrl(URL base, String value) {
        Matcher matcher = URL_VALUE.matcher(value);
        StringBuffer rewritten = new StringBuffer();
        while (matcher.find()) {
            URL resolved = UrlEncoder.resolveUrl(base, matcher.group(2));
            // A url() that does not resolve is left exactly as written.
            String replacement = resolved == null ? matcher.group() : new CssUrl(resolved.toExternalForm()).toString();
            // quoteReplacement keeps '$' and '\' in an address from being read as group
            // references.
            matcher.appendReplacement(rewritten, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(rewritten);
        return rewritten.toString();
    }

    /**
     * The width the view's CSS width sets, in pixels; 0 when it sets none or a percentage.
     */
    public static float getWidth(View view) {
        CssLengthValue width = CssLengthValue.parse(view.getAttributes().getAttribute(CSS.Attribute.WIDTH));
        return width == null ? 0.0f : width.getValue();
    }
}
