/*
 * Deep-copies attribute sets: each resolved entry is copied into a new set of the same kind.
 * Nested attribute sets are copied recursively, except view attribute sets, which are shared. The
 * other methods are aliases of deepCopy or of AttributeCopier's factories.
 */
package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeSetCopier {

  public static MutableAttributeSet deepCopy(AttributeSet orig) {
    final MutableAttributeSet copy = AttributeCopier.createSameKind(orig);
    for (final AttributePair obj : AttributeListHelper.resolveEntries(orig)) {
      copy.addAttribute(obj.getKey(), copyValue(obj.getValue()));
    }

    return copy;
  }

  private static Object copyValue(Object value) {
    // Example: a nested AttributeSet value becomes a new copy, while a ViewAttributeSet value is
    // the same object in both sets and any non-set value is reused.
    return AttributeSet.class.isAssignableFrom(value.getClass())
        && !ViewAttributeSet.class.isAssignableFrom(value.getClass()) 
        ? deepCopy((AttributeSet) value) : value;
  }

  public static MutableAttributeSet copy(AttributeSet orig) {
    return deepCopy(orig);
  }

  public static MutableAttributeSet copyOf(AttributeSet orig) {
    return deepCopy(orig);
  }

  /** An empty list-backed set. */
  public static MutableAttributeSet create() {
    return AttributeCopier.createDefault();
  }

  public static MutableAttributeSet createDefault() {
    return AttributeCopier.createDefault();
  }

  public static MutableAttributeSet withAttribute(Object key, Object value) {
    return AttributeCopier.withAttribute(key, value);
  }
}
