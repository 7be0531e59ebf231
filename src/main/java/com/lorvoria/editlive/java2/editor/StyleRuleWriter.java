package com.lorvoria.editlive.java2.editor;

import app.editor.Mapper;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;

/**
 * Writes a style sheet's rules as CSS text: the imports first, then one rule a selector with its
 * declarations.
 */
final class StyleRuleWriter {

    private StyleRuleWriter() {
    }

    /**
     * @param buffer     receives the text
     * @param lineBreak  what starts each rule (and, when formatted, each declaration)
     * @param formatted  each declaration on a line of its own; else a rule is one line
     * @param indented   formatted declarations start with the indent
     * @param indent     the indent of a declaration
     * @param byName     unused here: the caller has picked the lookup and names for it
     * @param lookup     the declarations of a selector (null for none)
     * @param imports    the addresses of the imported style sheets
     * @param selectors  the selectors, in the order they are written
     */
    static void write(StringBuffer buffer, String lineBreak, boolean formatted, boolean indented, String indent,
            boolean byName, Mapper<String, MutableAttributeSet> lookup, List<String> imports,
            Collection<String> selectors) {
        for (String address : imports) {
            buffer.append(lineBreak).append("@import url(").append(address).append(");");
        }
        for (String selector : selectors) {
            AttributeSet declarations = lookup.apply(selector);
            StringBuffer body = new StringBuffer();
            appendDeclarations(body, declarations, formatted ? lineBreak + (indented ? indent : "") : " ");
            if (body.length() == 0) {
                continue;
            }
            buffer.append(lineBreak).append(selector).append(" {").append(body)
                  .append(formatted ? lineBreak : " ").append('}');
        }
    }

    /** A shorthand's value is its own set of declarations, written out one by one. */
    private static void appendDeclarations(StringBuffer body, AttributeSet declarations, String separator) {
        if (declarations == null) {
            return;
        }
        for (Enumeration<?> names = declarations.getAttributeNames(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (!(name instanceof CSS.Attribute)) {
                continue;
            }
            Object value = declarations.getAttribute(name);
            if (value instanceof AttributeSet) {
                appendDeclarations(body, (AttributeSet) value, separator);
            } else if (value != null) {
                body.append(separator).append(name).append(": ").append(value).append(';');
            }
        }
    }
}
