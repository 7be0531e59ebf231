/*
 * Copies text typed into form fields into an attribute map, keyed by HTML attributes or by any key
 * the caller gives. Each copy stores null in place of empty text.
 */
package app.editor;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public final class AttributeBinder {

    public static void putNameAttribute(JTextField field, Map<Object, Object> attributeMap) {
        putTextAttribute(field, HTML.Attribute.NAME, attributeMap);
    }

    public static void putSizeAttribute(JTextField field, Map<Object, Object> attributeMap) {
        putTextAttribute(field, HTML.Attribute.SIZE, attributeMap);
    }

    private static void putTextAttribute(JTextField field, HTML.Attribute attribute, Map<Object, Object> attributeMap) {
        String text = field.getText();
        // Example: a field holding "10" stores "10" under SIZE. An empty field stores null, and
        // the key is still put, so any earlier value is overwritten.
        attributeMap.put(attribute, text.isEmpty() ? null : text);
    }

    public static void putFieldValue(Map<Object, Object> attributeMap, Object key, JTextField field) {
        putValue(attributeMap, key, field.getText());
    }

    /**
     * @param attributeMap a map to add the attribute to
     * @param key a new attribute key
     * @param value the new value
     */
    public static void putValue(Map<Object, Object> attributeMap, Object key, String value) {
        attributeMap.put(key, value.isEmpty() ? null : value);
    }

}
