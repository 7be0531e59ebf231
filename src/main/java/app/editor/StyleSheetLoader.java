/*
 * Loads the bundled default stylesheet and reads the default font size from a stylesheet's body
 * rule.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuleSource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Load a stylesheet.
 */
public final class StyleSheetLoader
{
    private StyleSheetLoader() {}

    /**
     Load the default style sheet.
     */
    public static RuleSource loadDefaultStyleSheet(final boolean defaults)
    {
        try
        {
            // Read from default.css beside this class; if it is missing, the reader constructor
            // throws on the null stream, and that ends as the Error below.
            final InputStream s = StyleSheetLoader.class.getResourceAsStream("default.css");
            final Reader reader = new BufferedReader(new InputStreamReader(s));
            try
            {
                final RuleSource sheet = RuleSource.createDefault(defaults);
                sheet.loadRules(reader, null);
                return sheet;
            }
            finally
            {
                // Closed even when loading the rules fails.
                reader.close();
            }
        }
        catch (final Throwable e)
        {
            log.error("Failed to load default stylesheet.", e);
            // Any failure, including an Error, is logged and thrown again as an Error, so callers
            // never get a partial sheet.
            throw new Error(e);
        }
    }

    /**
     Get the default font size. Requires the stylesheet to contain a rule for {@code body} whose font size
     is set as an absolute length.
     */
    public static double getDefaultFontSize(final StyleSheet stylesheet)
    {
        final Style body = stylesheet.getRule("body");
        Checks.requireNonNull(body);
        final Object length = body.getAttribute(CSS.Attribute.FONT_SIZE);
        Checks.requireNonNull(length);
        // The thunk given to evaluate throws, so a size that cannot resolve to an absolute value
        // ends in an IllegalStateException. A missing body rule or font size fails the null checks
        // first.
        return CssLengthParser
            .parse(length, Wrappers.constantSupplier(false))
            .evaluate(new Thunk<Double>() {
                @Override
                public Double get() {
                    throw new IllegalStateException("Default font size must be absolute");
                }
            });
    }

    private static final Log log = LogFactory.getLog(StyleSheetLoader.class);
}
