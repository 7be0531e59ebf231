/*
 * Turns one attribute of an attribute set into a CSS declaration string, unless a nested attribute
 * set stored under an HTML.Tag key already defines that attribute.
 */
package com.lorvoria.editlive.java2.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class CssDeclarations {
    /**
     * Returns "" when checkNested is false or when any nested set defines the key; otherwise
     * returns " key: value;". A font-family value containing a space is quoted through
     * CssHelper.quoteFamilyList, and if that returns null the method returns null.
     */
    static String toCssDeclaration(AttributeSet set, Object key, boolean checkNested) {
        String result = "";
        if (checkNested) {
            Enumeration attributeNames = set.getAttributeNames();
            // Set to 1 when the scan finishes with no nested tag set defining the key, and to 0 as
            // soon as the first such set is found.
            int notOverridden;
            while (true) {
                if (!attributeNames.hasMoreElements()) {
                    notOverridden = 1;
                    break;
                }
                Object tagKey;
                Object nested;
                if ((tagKey = attributeNames.nextElement()) instanceof HTML.Tag
                        && (nested = set.getAttribute(tagKey)) instanceof AttributeSet
                        && ((AttributeSet) nested).isDefined(key)) {
                    notOverridden = 0;
                    break;
                }
            }
            if (notOverridden != 0) {
                String value = set.getAttribute(key).toString();
                if ((result = key == CSS.Attribute.FONT_FAMILY && value.indexOf(32) >= 0
                        ? CssHelper.quoteFamilyList(value, "'") : value) != null) {
                    return new StringBuilder(" ").append(key).append(": ").append(result).append(';').toString();
                }
            }
            return result;
        }
        return result;
    }
}
