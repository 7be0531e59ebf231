/*
 * Rebuilds an applied ElementPropertiesOperation from a "setproperties" element of saved track
 * changes markup, for a given document element. createOperation walks the change's children,
 * reading each "original" child into an attribute set of earlier values and each "introduced"
 * child into a set of keys. readAttribute and keyOf turn the saved name and kind back into
 * attribute keys, and readAttribute recurses into nested sets.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetImpl;
import app.editor.ExtraHtmlTag;
import app.editor.EditorCaret;

import java.util.HashSet;
import java.util.Set;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the "setproperties" changes of saved track changes markup back into element property
 * changes of a document.
 */
final class SetPropertiesOperation {

    private final EditorDocument document;

    SetPropertiesOperation(EditorDocument document) {
        this.document = document;
    }

    /**
     * @return the applied change of the element, as the markup records it, or null when the markup
     * records none.
     */
    ElementPropertiesOperation createOperation(javax.swing.text.Element element, Element change) {
        final MutableAttributeSet original = new AttributeSetImpl();
        final Set<Object> introduced = new HashSet<Object>();
        final NodeList children = change.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node node = children.item(i);
            if ("original".equals(node.getNodeName())) {
                readAttribute(original, (Element) node);
            } else if ("introduced".equals(node.getNodeName())) {
                introduced.add(keyOf((Element) node));
            }
        }
        // With no earlier values and no introduced keys there is nothing to undo, so no operation
        // is built and callers get null.
        if (original.getAttributeCount() == 0 && introduced.isEmpty()) {
            return null;
        }
        // The saved depth is preferred; without it the element's current depth is used. A
        // non-numeric depth makes Integer.parseInt throw NumberFormatException.
        final int depth = change.hasAttribute("depth") ? Integer.parseInt(change.getAttribute("depth")) : EditorCaret.depthOf(element);
        return new ElementPropertiesOperation(element.getStartOffset(), element.getEndOffset(), depth, original, introduced);
    }

    private static void readAttribute(MutableAttributeSet target, Element node) {
        final Object key = keyOf(node);
        // A "value" attribute marks a plain value, kept as a string. Without one, the child
        // elements are read recursively into a nested set, the form writeTo gives AttributeSet
        // values.
        if (node.hasAttribute("value")) {
            target.addAttribute(key, node.getAttribute("value"));
        } else {
            final MutableAttributeSet nested = new AttributeSetImpl();
            final NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element) {
                    readAttribute(nested, (Element) children.item(i));
                }
            }
            target.addAttribute(key, nested);
        }
    }

    private static Object keyOf(Element node) {
        final String name = node.getAttribute("name");
        final String kind = node.getAttribute("kind");
        // The kind chooses the key type. An unknown or missing kind (DOM getAttribute gives an
        // empty string) leaves the plain name string, as "text" does.
        if ("css".equals(kind)) {
            return CSS.getAttribute(name);
        } else if ("html".equals(kind)) {
            return HTML.getAttributeKey(name);
        } else if ("tag".equals(kind)) {
            return ExtraHtmlTag.getOrCreate(name, false, false);
        }
        return name;
    }
}
