/*
 * Base AttributeSet that forwards each method to a wrapped set, so a subclass can change a few
 * lookups and inherit the rest. Only overridden methods change their answers, so a subclass that
 * hides or alters keys must override each method whose result should differ.
 */
package app.editor;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

public class DelegatingAttributeSet implements AttributeSet {
    /**
     * Set once in the constructor; protected so subclasses can read it directly.
     */
    protected final AttributeSet delegate;

    public DelegatingAttributeSet(AttributeSet delegate) {
        this.delegate = delegate;
    }

    public boolean containsAttribute(Object name, Object value) {
        return delegate.containsAttribute(name, value);
    }

    public boolean containsAttributes(AttributeSet attributes) {
        return delegate.containsAttributes(attributes);
    }

    public AttributeSet copyAttributes() {
        return delegate.copyAttributes();
    }

    public int getAttributeCount() {
        return delegate.getAttributeCount();
    }

    public boolean isDefined(Object attrName) {
        return delegate.isDefined(attrName);
    }

    public Enumeration getAttributeNames() {
        return delegate.getAttributeNames();
    }

    public AttributeSet getResolveParent() {
        return delegate.getResolveParent();
    }

    public boolean isEqual(AttributeSet attr) {
        return delegate.isEqual(attr);
    }

    public Object getAttribute(Object key) {
        return delegate.getAttribute(key);
    }
}
