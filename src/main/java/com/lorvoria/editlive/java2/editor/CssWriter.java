package com.lorvoria.editlive.java2.editor;

import app.editor.AttributeSetImpl;
import app.editor.Mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * Writes style rules and imports as a CSS style block.
 */
public final class CssWriter {

    /**
     * Writes one rule per style name, skipping "default" and names already written. The opening
     * style tag is inserted at offset 0 after the first rule has been appended. It therefore
     * precedes that rule and anything the buffer already held. The block is closed only if a rule
     * or an import was written.
     */
    public static void writeStyles(final StringBuffer output,
        final String newline,
        final boolean stylesAsLower,
        final boolean stylesAsUpper,
        final String propertyEnd, final boolean displayInherited,
        final Mapper<String, MutableAttributeSet> styleMapper,
        final Collection<String> imports,
        final Collection<String> styleNames) {

        boolean elementsWritten = false;
        final List<String> elements = new ArrayList<String>();

        for (String currentElement : styleNames) {
            if (!currentElement.equals("default") && !elements.contains(currentElement)) {
                final MutableAttributeSet current = styleMapper.apply(currentElement);

                final boolean write = current != null &&
                writeRule(currentElement, output, newline, propertyEnd, false,
                current, stylesAsLower, stylesAsUpper, displayInherited);
                // The insert must follow writeRule, because the rule is appended first.
                if (write && !elementsWritten) {
                    //put in style tags if needed
                    output.insert(0, newline);
                    output.insert(0, "<style type=\"text/css\">"); //$NON-NLS-1$
                }
                if (write) {
                    elements.add(currentElement);
                    elementsWritten = true;
                }
            }
        }


        // Imports follow the rules. If no rule was written, writeImports opens the block itself.
        elementsWritten = writeImports(output, newline, elementsWritten, imports);
        if(elementsWritten) {
            CssHelper.closeStyle(output);
        }
    }

    private static boolean writeImports(StringBuffer output, String newline,
            boolean elementsWritten, Collection<String> imports) {
        for(final String impUrl : imports) {
            if(!elementsWritten) {
                CssHelper.openStyle(output, newline);
            }
            output.append("@import url('").append(impUrl).append("');").append(newline);
            elementsWritten = true;
        }
        return elementsWritten;
    }

    /**
     * Works on a copy of the attributes and writes only CSS.Attribute keys. The "name {" header is
     * written at most once, on the first such key. The closing brace is added only when a property
     * was written. The resolve parent is written first, as a separate rule, by a nested call for
     * the same name, and its result does not change this call's return value.
     */
    private static boolean writeRule(final String elementName,
            final StringBuffer output,
            final String newline,
            final String propertyEnd,
            boolean elementsWritten,
            final AttributeSet current,
            final boolean stylesAsLower,
            final boolean stylesAsUpper,
            final boolean displayInherited) {
        final AttributeSetImpl rule = new AttributeSetImpl();
        rule.addAttributes(current);
        final Object parent = rule.getAttribute(StyleConstants.ResolveAttribute);
        if (displayInherited && parent instanceof AttributeSet) {
            writeRule(
            elementName, output, newline, propertyEnd, elementsWritten, (AttributeSet) parent,
            stylesAsLower, stylesAsUpper, true);
        }
        boolean writtenRule = false;
        for (final Enumeration<?> e = rule.getAttributeNames(); e.hasMoreElements(); ) {
            final Object key = e.nextElement();

            // A part that a shorthand leaves unset has no text, and is not written.
            if (key instanceof CSS.Attribute && rule.getAttribute(key).toString() != null) {
                if (!writtenRule) {
                    // append returns the buffer, so this only sets the flag after the header is
                    // written.
                    writtenRule = output.append(
                    CssHelper.normalizeCase(elementName, stylesAsLower, stylesAsUpper)
                    ).append(" {").append(newline) != null;
                }
                final Object v = rule.getAttribute(key);
                CssHelper.appendProperty(output, key, v.toString(), propertyEnd);
                elementsWritten = true;
            }
        }

        if (elementsWritten) {
            output.append(newline).append('}').append(newline);
        }

        return elementsWritten;
    }

}
