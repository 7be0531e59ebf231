/*
 * Presents an ordered list of attribute sets as one read-only AttributeSet: a lookup walks the
 * sets from last to first, so later sets override earlier ones. The names are the union of every
 * set's names, and names() rebuilds them on each call for the count, the enumeration and the copy.
 * Equality and containment compare against these cascaded values rather than against any single
 * set.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * The attributes of several sets read as one, in cascade order: where more than one set holds an
 * attribute, the last of them gives its value.
 */
public class CompositeAttributeSet implements AttributeSet {

    private final List<AttributeSet> sets;

    public CompositeAttributeSet(List<AttributeSet> sets) {
        // The list is copied, so sets added to or removed from the caller's list later do not
        // change this view.
        this.sets = new ArrayList<AttributeSet>(sets);
    }

    @Override
    public Object getAttribute(Object key) {
        // Walking backwards makes the last set holding the key win: with sets [color=red] then
        // [color=blue], the result is blue.
        for (int i = sets.size() - 1; i >= 0; i--) {
            Object value = sets.get(i).getAttribute(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private Set<Object> names() {
        // A name defined in several sets is kept once, in the order it was first seen.
        Set<Object> names = new LinkedHashSet<Object>();
        for (AttributeSet set : sets) {
            for (Enumeration<?> e = set.getAttributeNames(); e.hasMoreElements();) {
                names.add(e.nextElement());
            }
        }
        return names;
    }

    @Override
    public int getAttributeCount() {
        return names().size();
    }

    @Override
    public boolean isDefined(Object name) {
        for (AttributeSet set : sets) {
            if (set.isDefined(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEqual(AttributeSet other) {
        // Equal counts plus every attribute of the other set matching this set's winning value.
        return getAttributeCount() == other.getAttributeCount() && containsAttributes(other);
    }

    @Override
    public AttributeSet copyAttributes() {
        SimpleAttributeSet copy = new SimpleAttributeSet();
        for (Object name : names()) {
            // Each name gets its cascaded value, so the copy is a flat set with no trace of the
            // layers.
            copy.addAttribute(name, getAttribute(name));
        }
        return copy;
    }

    @Override
    public Enumeration<?> getAttributeNames() {
        return Collections.enumeration(names());
    }

    @Override
    public boolean containsAttribute(Object name, Object value) {
        // A null value is never counted as contained.
        return value != null && value.equals(getAttribute(name));
    }

    @Override
    public boolean containsAttributes(AttributeSet attributes) {
        for (Enumeration<?> e = attributes.getAttributeNames(); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (!containsAttribute(name, attributes.getAttribute(name))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public AttributeSet getResolveParent() {
        return null;
    }
}
