/*
 * Supplies CSS.Attribute keys for property names, reusing the instance that Swing's
 * CSS.getAttribute returns and otherwise building one through the private CSS.Attribute
 * constructor by reflection. Built attributes are cached by name, so later requests for the same
 * name get the same object. The public constants are all created during class initialization, in
 * declaration order.
 */
package app.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.CSS;

public final class CssAttributes {
    
    private static final Log log = LogFactory.getLog(CssAttributes.class);
    
    private CssAttributes() {
        // Prevent instantiation
    }
    
    /**
     * Declared ahead of the constants below because static fields initialize in textual order;
     * createAttribute reads this map while they are being built, and placing it later would leave
     * it null at that point.
     */
    private static final Map<String, CSS.Attribute> attributeCache = new HashMap<>();
    
    public static final CSS.Attribute borderLeftStyle = createAttribute("border-left-style", false);
    public static final CSS.Attribute borderRightStyle = createAttribute("border-right-style", false);
    public static final CSS.Attribute borderTopStyle = createAttribute("border-top-style", false);
    public static final CSS.Attribute borderBottomStyle = createAttribute("border-bottom-style", false);
    
    public static final CSS.Attribute borderLeftColor = createAttribute("border-left-color", false);
    public static final CSS.Attribute borderRightColor = createAttribute("border-right-color", false);
    public static final CSS.Attribute borderTopColor = createAttribute("border-top-color", false);
    public static final CSS.Attribute borderBottomColor = createAttribute("border-bottom-color", false);
    
    public static final CSS.Attribute borderCollapse = createAttribute("border-collapse", true);
    public static final CSS.Attribute borderSpacing = createAttribute("border-spacing", true);
    
    private static CSS.Attribute pageBreakAfter = createAttribute("page-break-after", false);
    
    public static final CSS.Attribute paddingStart = createAttribute("-padding-start", false);
    public static final CSS.Attribute paddingEnd = createAttribute("-padding-end", false);
    public static final CSS.Attribute lorvoriaVisible = createAttribute("lorvoria-visible", false);
    
    /**
     * Ten entries: the four side styles, the four side colors, borderCollapse and pageBreakAfter;
     * borderSpacing and the padding and visibility keys are not included.
     */
    public static final CSS.Attribute[] borderStyles = new CSS.Attribute[]{
        borderLeftStyle, borderRightStyle, borderTopStyle, borderBottomStyle,
        borderLeftColor, borderRightColor, borderTopColor, borderBottomColor,
        borderCollapse, pageBreakAfter,};
    
    
    /**
     * Returns the attribute for key, or null when CSS does not know the key and reflection fails;
     * inherited only matters for a newly built attribute, since an existing one is returned as it
     * is.
     */
    public static CSS.Attribute createAttribute(String key, boolean inherited) {
        CSS.Attribute attribute = CSS.getAttribute(key);
	if (attribute == null) { // In javax there is no such attribute available so we need to create one
            attribute = attributeCache.get(key);
            if (attribute == null) {
                    try {
                            Constructor<?> ct = CSS.Attribute.class.getDeclaredConstructor(
                                    new Class[] { String.class, String.class, boolean.class });
                            ct.setAccessible(true);
                            // Builds the attribute with a null default value; it is cached only on
                            // success, so a failed attempt is retried on the next call.
                            attribute = (CSS.Attribute)ct.newInstance(new Object[] { key, null, inherited });
                            attributeCache.put(key, attribute);
                    } catch (Exception ex) {
                            log.error("Failed to create CSS Attribute.", ex);
                    }
            }
        }
	return attribute;
    }    
}
