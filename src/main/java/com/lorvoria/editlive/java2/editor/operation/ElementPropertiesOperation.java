package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.editor.EditorDocument;

import app.editor.AttributeSetImpl;
import app.editor.EditorCaret;
import app.editor.PositionLookup;
import app.editor.SaxAttributeWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sets and removes attributes of one element. The element is found again by its start and its
 * depth in the tree, and the values it had before are kept so the change can be undone.
 */
public class ElementPropertiesOperation extends PropertyOperation {

    /**
     * Nested elements can start at the same offset, so this depth from EditorCaret.depthOf,
     * together with the start, picks out one element.
     */
    private final int depth;
    /** The values the changed attributes had before, and the attributes that were not there. */
    private MutableAttributeSet original;
    private Set<Object> introduced;

    public ElementPropertiesOperation(Element element, AttributeSet addedProperties, Collection<?> removedProperties) {
        super(addedProperties, removedProperties);
        depth = EditorCaret.depthOf(element);
        moveStart(element.getStartOffset());
        setLength(element.getEndOffset() - element.getStartOffset());
    }

    /**
     * Rebuilds an applied change read back from track changes markup.
     */
    ElementPropertiesOperation(int start, int end, int depth, MutableAttributeSet original, Set<Object> introduced) {
        // A rebuilt change has nothing to add or remove; only undo uses its original values and
        // introduced keys.
        super(new AttributeSetImpl(), Collections.emptyList());
        this.depth = depth;
        this.original = original;
        this.introduced = introduced;
        moveStart(start);
        setLength(end - start);
        setApplied(true);
    }

    private Element findElement(EditorDocument doc) {
        return PositionLookup.elementAt(doc, getStartAffectedRange(), Position.Bias.Forward, depth);
    }

    @Override
    public boolean apply(EditorDocument doc) throws BadLocationException {
        final Element element = findElement(doc);
        final AttributeSet current = element.getAttributes();
        // These are recorded afresh on each apply, so undo restores the values from just before
        // the latest apply.
        original = new AttributeSetImpl();
        introduced = new HashSet<Object>();
        // A key both added and removed is visited twice; addAttribute stores the same value again
        // and the set ignores the duplicate.
        final Collection<Object> keys = new ArrayList<Object>(removedProperties);
        for (Enumeration<?> names = addedProperties.getAttributeNames(); names.hasMoreElements();) {
            keys.add(names.nextElement());
        }
        for (Object key : keys) {
            // isDefined does not look through a resolving parent, so an inherited value counts as
            // introduced and undo removes the local one.
            if (current.isDefined(key)) {
                original.addAttribute(key, current.getAttribute(key));
            } else {
                introduced.add(key);
            }
        }
        doc.setElementAttributes(element, addedProperties, removedProperties);
        setApplied(true);
        return true;
    }

    /**
     * Puts back the values the attributes had before; attributes the change brought in are
     * removed. Does nothing until the change was applied.
     */
    @Override
    public void undo(EditorDocument doc) throws BadLocationException {
        // Null means apply never ran on this instance and it was not rebuilt from markup.
        if (original == null) {
            return;
        }
        // The old values are set back and the keys this change brought in are removed.
        doc.setElementAttributes(findElement(doc), original, introduced);
        setApplied(false);
    }

    /**
     * A later change to the same element is taken into this one.
     */
    @Override
    public boolean consume(EditorDocument doc, Operation operation) {
        // Only the same element matches: equal start, end and depth. For a key set by both
        // changes, the other's value wins.
        if (operation instanceof ElementPropertiesOperation && operation.getStartAffectedRange() == getStartAffectedRange()
                && operation.getEndAffectedRange() == getEndAffectedRange() && ((ElementPropertiesOperation) operation).depth == depth) {
            final ElementPropertiesOperation other = (ElementPropertiesOperation) operation;
            addedProperties.addAttributes(other.addedProperties);
            final Collection<Object> removed = new ArrayList<Object>(removedProperties);
            removed.addAll(other.removedProperties);
            // A new list replaces the old one because the collection held here may be
            // unmodifiable, as the empty list given by the rebuilding constructor is.
            removedProperties = removed;
            return true;
        }
        return false;
    }

    /**
     * A copy of the change that has not been applied yet.
     */
    @Override
    public Object clone() {
        // The copy gets no original values, so its undo does nothing until it has been applied.
        final ElementPropertiesOperation copy = new ElementPropertiesOperation(this);
        copyMetaTo(copy);
        copy.setApplied(false);
        return copy;
    }

    private ElementPropertiesOperation(ElementPropertiesOperation other) {
        super(other.addedProperties, other.removedProperties);
        depth = other.depth;
        moveStart(other.getStartAffectedRange());
        setLength(other.getEndAffectedRange() - other.getStartAffectedRange());
    }

    @Override
    public Collection<Operation> split(EditorDocument doc, int offset) {
        // An offset at or outside either end leaves the change whole.
        if (offset <= getStartAffectedRange() || offset >= getEndAffectedRange()) {
            return Collections.singleton((Operation) this);
        }
        final ElementPropertiesOperation tail = new ElementPropertiesOperation(this);
        copyMetaTo(tail);
        // Both halves share the saved values, so undoing either half restores the same attributes.
        tail.original = original;
        tail.introduced = introduced;
        tail.moveStart(offset);
        tail.setLength(getEndAffectedRange() - offset);
        // This keeps the head: 10..20 split at 14 leaves 10..14 here and 14..20 in the tail.
        setLength(offset - getStartAffectedRange());
        return pairWith(tail);
    }

    /**
     * A change of a run of text is put between change markers; the element of another carries its
     * id, as ChangeLoader reads them back.
     */
    @Override
    public void applyMarkup(EditorDocument doc) throws BadLocationException {
        final Element element = PositionLookup.elementAt(doc, affectedRanges[0].getOffset(), Position.Bias.Forward, depth);
        // A leaf is a run of text; any other element is marked directly.
        if (element.isLeaf()) {
            super.applyMarkup(doc);
        } else {
            markElement(element);
            affectedRanges = null;
        }
    }

    /**
     * Writes a "setproperties" element holding the element's depth, the values the attributes had
     * before and the attributes the change brought in.
     */
    @Override
    public void writeTo(ContentHandler out) throws SAXException {
        final AttributesImpl attributes = getAttributes();
        SaxAttributeWriter.addIntAttribute(attributes, "depth", depth);
        SaxAttributeWriter.startElement(out, "setproperties", attributes);
        // A change that has not been applied writes only its range and depth.
        if (original != null) {
            writeAttributes(out, "original", original);
            for (Object key : introduced) {
                final AttributesImpl keyAttributes = new AttributesImpl();
                addKey(keyAttributes, key);
                SaxAttributeWriter.writeElement(out, "introduced", keyAttributes);
            }
        }
        SaxAttributeWriter.endElement(out, "setproperties");
    }

    private static void writeAttributes(ContentHandler out, String elementName, AttributeSet set) throws SAXException {
        for (Enumeration<?> names = set.getAttributeNames(); names.hasMoreElements();) {
            final Object key = names.nextElement();
            final Object value = set.getAttribute(key);
            final AttributesImpl keyAttributes = new AttributesImpl();
            addKey(keyAttributes, key);
            // A nested attribute set becomes a child element with its entries as "attribute"
            // children, recursively; any other value is written as String.valueOf text, so null
            // becomes "null".
            if (value instanceof AttributeSet) {
                SaxAttributeWriter.startElement(out, elementName, keyAttributes);
                writeAttributes(out, "attribute", (AttributeSet) value);
                SaxAttributeWriter.endElement(out, elementName);
            } else {
                SaxAttributeWriter.addStringAttribute(keyAttributes, "value", String.valueOf(value));
                SaxAttributeWriter.writeElement(out, elementName, keyAttributes);
            }
        }
    }

    /**
     * Names an attribute key and whether it is a CSS property, an HTML attribute or a tag.
     */
    private static void addKey(AttributesImpl attributes, Object key) {
        SaxAttributeWriter.addStringAttribute(attributes, "name", key.toString());
        SaxAttributeWriter.addStringAttribute(attributes, "kind",
            key instanceof CSS.Attribute ? "css" : key instanceof HTML.Tag ? "tag" : key instanceof HTML.Attribute ? "html" : "text");
    }

    @Override
    public String toString() {
        return "Element" + super.toString();
    }
}
