/*
 * Mutable attribute set kept in an insertion-ordered map, with the resolve parent held in a field
 * as well as under ResolveAttribute in the map. getAttribute checks the map first and then the
 * parent, while isDefined and getAttributeCount see only the map. Bulk adds, removals, contains
 * checks and equality are handed to AttributeCopier, AttributeSetUtil and AttributeSetEquality.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public class AttributeSetImpl implements MutableAttributeSet {
    /**
     * Starts at capacity 1 and grows as needed; insertion order keeps toString and
     * getAttributeNames in the order the keys were added.
     */
    private Map<Object,Object> attributes = new LinkedHashMap<Object,Object>(1);
    private AttributeSet resolveParent;

    public void addAttribute(final Object name, final Object value) {
        Checks.requireNonNull(name);
        Checks.requireNonNull(value);

        // The field must follow the map entry, because getAttribute answers ResolveAttribute from
        // the field alone; a key stored only in the map would never be seen.
        if (name == ResolveAttribute) {
            resolveParent = (AttributeSet) value;
        }
        attributes.put(name, value);
    }

    public void addAttributes(final AttributeSet attrs) {
        AttributeCopier.copyAttributes(this, attrs);
    }

    public void removeAttribute(final Object name) {
        // Clears the field too, so lookups stop falling back to the old parent.
        if (name == ResolveAttribute) {
            resolveParent = null;
        }
        attributes.remove(name);
    }

    public void removeAttributes(final AttributeSet attrs) {
        // Removes each key named in attrs, whatever value attrs gives it.
        for (AttributePair attribute : AttributeListHelper.resolveEntries(attrs)) {
            removeAttribute(attribute.getKey());
        }
    }

    public void removeAttributes(final Enumeration<?> names) {
        AttributeSetUtil.removeAll(this, names);
    }

    public void setResolveParent(final AttributeSet resolveParent) {
        // Goes through addAttribute under ResolveAttribute, so the field and the map entry are set
        // together.
        AttributeSetUtil.setResolveTarget(this, resolveParent);
    }

    public AttributeSet getResolveParent() {
        return resolveParent;
    }

    public boolean containsAttribute(final Object name, final Object value) {
        // With a parent set, ResolveAttribute is compared against the field. Other names go
        // through getAttribute, so a value inherited from the parent also counts as contained.
        if (name == ResolveAttribute && resolveParent != null) {
            return resolveParent.equals(value);
        }
        return AttributeSetUtil.hasAttributeValue(this, name, value);
    }

    public boolean containsAttributes(final AttributeSet attributes) {
        return AttributeSetUtil.containsAll(this, attributes);
    }

    public AttributeSet copyAttributes() {
        // The copy is always a plain AttributeSetImpl, whatever subclass this is, wrapped
        // read-only. Adding or removing keys here later leaves it unchanged.
        final AttributeSetImpl mutableAttributes = new AttributeSetImpl();
        mutableAttributes.addAttributes(this);
        return new ImmutableAttributeSet(mutableAttributes);
    }

    public Object getAttribute(final Object key) {
        if (key == ResolveAttribute) {
            return resolveParent;
        }

        // A key absent here is looked up in the parent, which may itself resolve further up; with
        // no parent the result is null.
        final Object value = attributes.get(key);
        if (value != null) {
            return value;
        }

        return resolveParent == null ? null : resolveParent.getAttribute(key);
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public Enumeration<?> getAttributeNames() {
        // Enumerates a copy of the keys, so a caller can remove attributes while iterating without
        // disturbing the enumeration.
        return Collections.enumeration(new ArrayList<Object>(attributes.keySet()));
    }

    public boolean isDefined(final Object name) {
        return attributes.containsKey(name);
    }

    /**
     * As equals, so a run whose nested spans repeat a key (a face, then a size) equals its copy,
     * as it does the other way round, and text typed at the run's start joins it.
     */
    public boolean isEqual(final AttributeSet attr) {
        return AttributeSetEquality.equalAttributes(this, attr);
    }

    public String toString() {
        return String.valueOf(attributes);
    }

    public int hashCode() {
        return attributes.hashCode();
    }

    public boolean equals(final Object obj) {
        return obj instanceof AttributeSet && AttributeSetEquality.equalAttributes((AttributeSet) obj, this);
    }
    /**
     * Empties the map only; the resolve parent field stays, so getAttribute can still fall back to
     * it.
     */
    public final void clear() {
        attributes.clear();
    }
    public final boolean isEmpty() {
        return attributes.isEmpty();
    }
}
