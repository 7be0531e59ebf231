package app.editor;

import java.awt.Color;
import java.awt.font.TextAttribute;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * Reads, compares and copies the attributes of document elements.
 */
public final class StyleUtil {

    private StyleUtil() {
    }

    /** A copy of the set that can be changed without touching the original. */
    public static MutableAttributeSet copyAttributes(AttributeSet attributes) {
        return AttributeCopier.copyOf(attributes);
    }

    /** Whether two sets hold the same attributes, bidi attributes aside. */
    public static boolean attributesEqual(AttributeSet first, AttributeSet second) {
        return AttributeSetEquality.equalAttributes(first, second);
    }

    /**
     * The keys that only carry the model's own bookkeeping (name, resolve parent, bidi level, the
     * cached style, the end-tag mark of a tag read as an end and the like) rather than an HTML or
     * CSS attribute.
     */
    public static boolean isStyleAttribute(Object key) {
        return key instanceof StyleConstants || key instanceof AttributeKeys.Key || key == HTML.Attribute.ENDTAG;
    }

    /** The keys that carry the text direction of a run. */
    public static boolean isBidiAttribute(Object key) {
        return key == TextAttribute.RUN_DIRECTION || key == TextAttribute.BIDI_EMBEDDING
                || key == StyleConstants.BidiLevel;
    }

    /** Looks up attributes of the set by key, as text. */
    public static Mapper<Object, Maybe<String>> attributeLookup(final AttributeSet attributes) {
        return new Mapper<Object, Maybe<String>>() {
            @Override
            public Maybe<String> apply(Object key) {
                // getAttribute resolves through the parents, so inherited values are found too.
                // The set is read at each lookup, not copied.
                final Object value = attributes.getAttribute(key);
                return value == null ? Maybe.<String>empty() : Maybe.some(value.toString());
            }
        };
    }

    /** The attribute as a boolean: "true" in any case is true; absent gives the default. */
    public static boolean getBooleanAttribute(AttributeSet attributes, String key, boolean defaultValue) {
        final Object value = attributes.getAttribute(key);
        // Only "true" in any case, after trimming, gives true. Any other present value, such as
        // "yes" or "1", gives false rather than the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
    }

    /** The attribute as a token; empty when it is absent or blank. */
    public static Maybe<Token> getTypedAttribute(AttributeSet attributes, Object key) {
        final Object value = attributes.getAttribute(key);
        return value == null ? Maybe.<Token>empty() : Token.parse(value.toString());
    }

    /** The colour of a CSS attribute of the set or of the sets it resolves through; null if none. */
    public static Color getResolvedColor(AttributeSet attributes, Object key) {
        // The nearest set that holds the key decides; farther parents are not consulted after it.
        for (AttributeSet set = attributes; set != null; set = set.getResolveParent()) {
            final Object value = set.getAttribute(key);
            if (value != null) {
                return CssColorParser.toColor(value);
            }
        }
        return null;
    }

    /** Makes the pane's input attributes hold exactly the given attributes. */
    public static void replaceInputAttributes(JTextPane pane, AttributeSet attributes) {
        final MutableAttributeSet input = pane.getInputAttributes();
        // Everything is removed first, so keys absent from the given set do not linger from the
        // previous input attributes.
        input.removeAttributes(input);
        input.addAttributes(attributes);
    }
}
