package app.editor;

import com.lorvoria.editlive.java2.editor.RuleSource;

import javax.swing.text.html.CSS;

// Lets the style sheet convert a CSS value by adding it to a reused scratch set
final class CssValueCache {
    /**
     * Shared and static, so concurrent calls can overwrite each other's scratch value.
     */
    private static final AttributeSetImpl scratchSet = new AttributeSetImpl();

    public static Object cssValue(final RuleSource styleSheet, CSS.Attribute key, String value) {
        // The style sheet converts the string into its value object; the set is cleared afterwards
        // so nothing carries over to the next call.
        styleSheet.addCSSAttribute(scratchSet, key, value);
        final Object v = scratchSet.getAttribute(key);
        scratchSet.clear();
        return v;
    }
}
