/*
 * Read-only wrapper around another AttributeSet. Every read, plus hashCode and equals, goes to the
 * delegate, and every mutator of MutableAttributeSet throws ImmutableException. Because it
 * implements MutableAttributeSet, it can be handed to code expecting one, but writes then fail at
 * run time, not at compile time. getAttributes returns the wrapped set itself, so if the delegate
 * is mutable, changes made through that reference show through this view.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class ImmutableAttributeSet implements AttributeSetHolder, MutableAttributeSet {
    /**
     * Assigned only in the constructor; a null delegate makes every method throw
     * NullPointerException.
     */
    private AttributeSet delegate;

    public ImmutableAttributeSet(AttributeSet delegate) {
        this.delegate = delegate;
    }

    public int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    public boolean isDefined(Object key) {
        return delegate.isDefined(key);
    }

    public boolean isEqual(AttributeSet attr) {
        return delegate.isEqual(attr);
    }

    public AttributeSet copyAttributes() {
        // Returns the delegate's own copy, not a wrapper, so whether the result can be changed
        // depends on the delegate.
        return delegate.copyAttributes();
    }

    public Object getAttribute(Object key) {
        return delegate.getAttribute(key);
    }

    public Enumeration getAttributeNames() {
        return delegate.getAttributeNames();
    }

    public boolean containsAttribute(Object name, Object value) {
        return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    public void addAttribute(Object name, Object value) {
        throw new ImmutableException();
    }

    public void addAttributes(AttributeSet attr) {
        throw new ImmutableException();
    }

    public void removeAttribute(Object name) {
        throw new ImmutableException();
    }

    public void removeAttributes(Enumeration names) {
        throw new ImmutableException();
    }

    public void removeAttributes(AttributeSet attributes) {
        throw new ImmutableException();
    }

    public void setResolveParent(AttributeSet parent) {
        throw new ImmutableException();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean equals(Object obj) {
        // Compares the delegate with obj, so a wrapper equals its own delegate; whether the
        // delegate equals the wrapper depends on the delegate's equals.
        return delegate.equals(obj);
    }

    public String toString() {
        // Wraps the delegate's text as "Immutable[" ... "]" followed by a tab.
        StringBuilder b = new StringBuilder("Immutable[");
        b.append(delegate.toString());
        b.append("]\t");
        return b.toString();
    }

    public AttributeSet getAttributes() {
        return delegate;
    }
}
