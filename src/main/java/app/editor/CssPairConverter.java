/*
 * Turns an attribute pair keyed by a StyleConstants constant into the equivalent CSS pair, using
 * one shared StyleConversion.CssStyleMaps. Pairs with other keys, or with StyleConstants keys that
 * have no CSS key, come back as the same object.
 */
package app.editor;

import javax.swing.text.StyleConstants;

public final class CssPairConverter {

    private static final StyleConversion.CssStyleMaps converter = new StyleConversion.CssStyleMaps();
    public static Object convert(Object obj) {
        // The argument must be an AttributePair, or the cast throws ClassCastException.
        final AttributePair pair = (AttributePair) obj;
        final Object key = pair.getKey();
        final Object value = pair.getValue();
        if(key instanceof StyleConstants) {
            final Object cssKey = converter.toCssKey(key);
            if(cssKey != null) {
                final Object cssValue = converter.toCssValue(key, value);
                // A key that maps but whose value doesn't throws rather than passing the pair
                // through.
                if(cssValue == null) {
                    throw new IllegalStateException();
                } else {
                    return AttributePair.of(cssKey, cssValue);
                }
            }
        }
        return pair;
    }
}
