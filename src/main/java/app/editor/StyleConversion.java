package app.editor;

import java.lang.reflect.Method;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * Conversions between the StyleConstants keys of Swing text and CSS, as the HTML package's own CSS
 * class makes them.
 */
final class StyleConversion {

    private StyleConversion() {
    }

    /**
     * The CSS key and value for a StyleConstants key and value, read through the CSS class's own
     * (package-private) conversions.
     */
    static final class CssStyleMaps {

        /**
         * One CSS instance serves every conversion. Both methods are looked up once, here, and
         * reused on each call.
         */
        private final CSS css = new CSS();
        private final Method keyConversion;
        private final Method valueConversion;

        CssStyleMaps() {
            try {
                // The key parameter is typed StyleConstants. Invoking with any other key type
                // makes invoke throw IllegalArgumentException, which the catch blocks below do not
                // handle.
                keyConversion = CSS.class.getDeclaredMethod("styleConstantsKeyToCSSKey", StyleConstants.class);
                keyConversion.setAccessible(true);
                valueConversion = CSS.class.getDeclaredMethod("styleConstantsValueToCSSValue", StyleConstants.class, Object.class);
                valueConversion.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException("The CSS class has no StyleConstants conversions", e);
            }
        }

        /** The CSS key of the StyleConstants key, or null when it has none. */
        Object toCssKey(Object key) {
            try {
                // A failure inside the conversion arrives wrapped in InvocationTargetException and
                // is rethrown as IllegalStateException.
                return keyConversion.invoke(css, key);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The CSS value of the value of the StyleConstants key, or null when it has none. */
        Object toCssValue(Object key, Object value) {
            try {
                return valueConversion.invoke(css, key, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
