/*
 * Groups reflective access to non-public AWT and Swing members, each resolved once when its holder
 * class loads. BufferStrategyAccess and ComboBoxRenderers keep optional handles that may be empty,
 * and their users act only when a handle is present. CssStyleMaps uses CSS's private style map
 * when it can be read, and otherwise calls the conversion method on a CSS instance for each key.
 * Its two conversion methods are obtained with orFail, so they are treated as required.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.RuntimePlatform;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ListCellRenderer;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

public final class SwingReflection {

    private static final Log LOG = LogFactory.getLog(SwingReflection.class);

    private SwingReflection() {}

    public static final class BufferStrategyAccess {

        /**
         * Resolved once at class load and kept as a Maybe, so callers must deal with the field
         * being absent.
         */
        public static final Maybe<Field> BUFFER_STRATEGY = ReflectionUtil.findField(Component.class, "bufferStrategy");

        private BufferStrategyAccess() {}
    }

    public static final class ComboBoxRenderers {

        private static final Maybe<Method> DRAW_CHECKED_ITEM_METHODS;

        static {
            Maybe<Method> result = Maybe.empty();
            // Only on a Mac is the Aqua renderer class looked up. Elsewhere, or on any failure,
            // the Maybe stays empty and suppressCheckMarks does nothing.
            if (EditorUtils.isMac(RuntimePlatform.platform)) {
                try {
                    Class<?> aquaCombo = Class.forName("com.apple.laf.AquaComboBoxRendererInternal");
                    Method setDrawCheckedItem = aquaCombo.getDeclaredMethod("setDrawCheckedItem", Boolean.TYPE);
                    // The method belongs to an internal class and needs setAccessible; any
                    // exception, including access denial, is only logged at debug level.
                    setDrawCheckedItem.setAccessible(true);
                    result = Maybe.some(setDrawCheckedItem);
                } catch (Exception e) {
                    LOG.debug("Unable to find setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
            DRAW_CHECKED_ITEM_METHODS = result;
        }

        public static void suppressCheckMarks(ListCellRenderer comboCellRenderer) {
            // Iterating the Maybe runs the body only when the method was found. A renderer of
            // another class makes invoke throw, which is logged and ignored.
            for (Method method : DRAW_CHECKED_ITEM_METHODS) {
                try {
                    method.invoke(comboCellRenderer, false);
                } catch (Exception e) {
                    LOG.debug("Unable to call setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static final class CssStyleMaps {

        /**
         * Reads CSS's private static map once. It is null when the field is missing or unreadable,
         * and toCssKey takes that as the cue to use the reflective conversion instead.
         */
        private static final Hashtable STYLE_CONSTANT_MAP =
                ReflectionUtil.findField(CSS.class, "styleConstantToCssMap").mapOr(new Mapper<Field,Hashtable>() {
                    @Override
                    public Hashtable apply(Field field) {
                        try {
                            field.setAccessible(true);
                            return (Hashtable) field.get(null);
                        } catch (IllegalAccessException e) {
                            LOG.debug("Unable to find CSS$styleConstantsToCSSKey field, performance will be impacted", e);
                            return null;
                        }
                    }
                },null);

        /**
         * Unlike the map, these use orFail rather than a default, so a missing method is treated
         * as an error during class initialisation, not as an empty value.
         */
        private static final Method KEY_CONVERTER = ReflectionUtil.findMethod(CSS.class, "styleConstantsKeyToCSSKey", StyleConstants.class)
                .orFail("Unable to reflect CSS.styleConstantsKeyToCSSKey");

        private static final Method VALUE_CONVERTER = ReflectionUtil.findMethod(CSS.class, "styleConstantsValueToCSSValue", StyleConstants.class, Object.class)
                .orFail("Unable to reflect CSS.styleConstantsValueToCSSValue");

        /**
         * Each instance owns a CSS object that serves as the receiver for the reflective instance
         * calls.
         */
        private final CSS cssConverter = new CSS();

        public final Object toCssKey(Object styleConstantKey) {
            if (STYLE_CONSTANT_MAP == null) {
                return ReflectionLookups.invokeMethod(cssConverter, KEY_CONVERTER, styleConstantKey);
            } else {
                // A key absent from the map yields null here.
                return STYLE_CONSTANT_MAP.get(styleConstantKey);
            }
        }

        public final Object toCssValue(Object attrKey, Object value) {
            return ReflectionLookups.invokeMethod(cssConverter, VALUE_CONVERTER, attrKey, value);
        }
    }
}
