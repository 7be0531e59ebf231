package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.editlive.common.ElementUtils;

/**
 * Utility methods for interacting with an EditLivePane and an HR taglet.
 */
public final class HrUtil {

    /**
     * Determine if a horizontal rule is selected
     * @param pane the editor to check
     * @return true if a horizontal rule is selected, false if not
     */
    public static boolean isHrSelected(final EditLivePane pane) {
        final Element hrElement = ElementUtils.getSelectedElementOfTag(pane, HTML.Tag.HR);
        return hrElement != null;
    }

    /**
     * Get the attributes of the selected horizontal rule
     * @param pane the editor to check
     * @return the attributes of the selected horizontal rule
     * @throws IllegalStateException if no horizontal rule is selected
     */
    public static Map<Object,Object> getHrAttributes(final EditLivePane pane) {
        // Checked first so a missing selection fails with a clear message rather than a null
        // dereference.
        if (!isHrSelected(pane)) {
            throw new IllegalStateException("Current selection is not a HR.");
        }

        final Collection<Object> attributeKeys = getAttributeKeys();
        final Map<Object,Object> attributesMap = new HashMap<Object,Object>();
        final AttributeSet elementAttributes =
                ElementUtils.getSelectedElementOfTag(pane, HTML.Tag.HR).getAttributes();
        // Keys absent from the element are omitted, so the map holds only attributes the rule has.
        for (final Object attributeKey : attributeKeys) {
            final Object attribute = elementAttributes.getAttribute(attributeKey);
            if (attribute != null) {
                attributesMap.put(attributeKey, attribute);
            }
        }
        return attributesMap;
    }

    /**
     * Replaces the selected rule's attributes with those in the map, limited to the known key
     * list. Throws IllegalArgumentException when no rule is selected.
     */
    public static void applyHrAttributes(
            final DocumentModifier documentModifier,
            final EditLivePane editorPane,
            final Map<Object, Object> attributesMap) {
        final EditorDocument doc = (EditorDocument) editorPane.getDocument();
        final Element currentHrElement = ElementUtils.getSelectedElementOfTag(editorPane, HTML.Tag.HR);
        if (currentHrElement == null) {
            throw new IllegalArgumentException("Current selection is not a HR.");
        }
        final MutableAttributeSet mas = new AttributeSetImpl();
        final Collection<Object> attributeKeys = getAttributeKeys();

        final StyleSheet styleSheet = doc.getStyleSheet();

        // Keys that are missing or null in the map are not added, but every key is still passed to
        // setElementAttributes.
        for (final Object attributeKey : attributeKeys) {
            final Object attributeObject = attributesMap.get(attributeKey);
            if (attributeObject != null) {
                mas.addAttribute(attributeKey, attributeObject);
                // Also add the value through the style sheet so CSS keys get converted values.
                styleSheet.addAttribute(mas, attributeKey, attributeObject);
            }
        }
        documentModifier.setElementAttributes(currentHrElement, mas, attributeKeys);
    }

    /**
     * HTML align is listed even though getAttributes never writes it, so it is still among the
     * keys passed when attributes are applied.
     */
    private static Collection<Object> getAttributeKeys() {
        return Arrays.asList(
                CSS.Attribute.TEXT_ALIGN,
                HTML.Attribute.ALIGN,
                CSS.Attribute.HEIGHT,
                HTML.Attribute.WIDTH,
                CSS.Attribute.COLOR,
                CSS.Attribute.BORDER_COLOR,
                CSS.Attribute.BACKGROUND_COLOR);
    }
}
