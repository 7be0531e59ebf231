/*
 * Presents an AttributeSetList as a Swing MutableAttributeSet. Reads, writes and removals are
 * forwarded to the list, and lookups fall back to the list's resolve parent. When the other set
 * also exposes a store, equality compares the stores directly. Bulk operations are delegated to
 * AttributeCopier and AttributeSetUtil, which receive this adapter.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Adapts an AttributeSetList to the MutableAttributeSet interface.
 */
public final class AttributeSetAdapter implements AttributeStoreProvider, MutableAttributeSet {
  /**
   * Not final, because removeAttributes(this) swaps in a fresh list. Callers holding an earlier
   * getStore() result keep the old contents.
   */
  private AttributeSetList store;

  public AttributeSetAdapter(AttributeSetList store) {
    this.store = store;
  }

  @Override
  public int hashCode() {
    return store.hashCode();
  }

  @Override
  public void addAttribute(Object name, Object value) {
    store.addAttribute(name, value);
  }

  @Override
  public void addAttributes(AttributeSet attrs) {
    AttributeCopier.copyAttributes(this, attrs);
  }

  @Override
  public void removeAttributes(AttributeSet attrs) {
    // Removing a set from itself empties it, so a new empty list replaces the store. This avoids
    // removing names taken from this same set's enumeration.
    if (attrs == this) {
      store = new AttributeSetList();
    } else {
      AttributeSetUtil.removeAll(this, attrs.getAttributeNames());
    }
  }

  @Override
  public void setResolveParent(AttributeSet parent) {
    AttributeSetUtil.setResolveTarget(this, parent);
  }

  @Override
  public boolean isEqual(AttributeSet attr) {
    return this.equals(attr);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AttributeSet)) {
      return false;
    }

    // Sets without a store are compared attribute by attribute; two store providers compare their
    // lists.
    if (!(other instanceof AttributeStoreProvider)) {
      return AttributeSetEquality.equalAttributes(this, (AttributeSet) other);
    }

    return store.equals(((AttributeStoreProvider) other).getStore());
  }

  @Override
  public String toString() {
    return new StringBuilder("DefaultAttributeSetListAdapter[")
            .append(store)
            .append(']')
            .toString();
  }

  @Override
  public int getAttributeCount() {
    return store.size();
  }

  @Override
  public boolean isDefined(Object val) {
    // Checks the local store only; unlike getAttribute, it does not consult the resolve parent.
    return store.getAttribute(val) != null;
  }

  @Override
  public Enumeration<Object> getAttributeNames() {
    final AttributePair[] attrs = store.getAttributeArray();
    final List<Object> v = new ArrayList<Object>(attrs.length);
    for (AttributePair attr : attrs) {
      final Object attribute = attr.getKey();
      // Keeps the first occurrence of each key, so a key held by several pairs is listed once. The
      // contains check makes this quadratic in the pair count.
      if (!v.contains(attribute)) {
        v.add(attribute);
      }
    }

    return Collections.enumeration(v);
  }

  @Override
  public Object getAttribute(Object val) {
    Object ret;
    // When the store has no value, the lookup continues in the resolve parent; with no parent the
    // result is null.
    if ((ret = store.getAttribute(val)) == null) {
      final AttributeSet resolveParent;
      if ((resolveParent = getResolveParent()) != null) {
        return resolveParent.getAttribute(val);
      } else {
        return null;
      }
    }

    return ret;
  }

  @Override
  public boolean containsAttribute(Object name, Object value) {
    return store.containsAttribute(name, value);
  }

  @Override
  public void removeAttribute(Object val) {
    store.removeAttributeKey(val);
  }

  @Override
  public void removeAttributes(Enumeration<?> names) {
    AttributeSetUtil.removeAll(this, names);
  }

  @Override
  public AttributeSetList getStore() {
    return store;
  }

  @Override
  public AttributeSet copyAttributes() {
    // The copy is wrapped in ImmutableAttributeSet before it is returned.
    final MutableAttributeSet as = AttributeCopier.copyOf(this);
    return new ImmutableAttributeSet(as);
  }

  @Override
  public AttributeSet getResolveParent() {
    return (AttributeSet) store.getResolveParent();
  }

  @Override
  public boolean containsAttributes(AttributeSet attrs) {
    return AttributeSetUtil.containsAll(this, attrs);
  }
}
