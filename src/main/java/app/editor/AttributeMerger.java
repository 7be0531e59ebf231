package app.editor;

import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

public final class AttributeMerger {

  /** Adds the attribute set data to the last matching entry or adds a new one. */
  public static void putAttribute(List<AttributePair> existingEntries, Object key, Object value) {
    // Only AttributeSet values can be merged. Any other value is rejected before the collection is
    // touched.
    if (!(value instanceof AttributeSet)) {
      throw new IllegalArgumentException("Value must be AttributeSet");
    }
    final AttributeSet newValue = (AttributeSet) value;

    final AttributePair currentValue;
    if ((currentValue = findEntry(existingEntries, key)) == null) {
      AttributeEntryUtil.addEntry(existingEntries, key, newValue);
      return;
    }

    // The new attributes are merged into a copy of the matched value, which takes its entry's place,
    // so a set that another element shares is never altered.
    final MutableAttributeSet existingSet = AttributeCopier.copyOf((AttributeSet) currentValue.getValue());
    existingSet.addAttributes(newValue);
    existingEntries.set(existingEntries.lastIndexOf(currentValue), AttributePair.of(key, existingSet));
  }

  private static AttributePair findEntry(Collection<AttributePair> attributes, Object addKey) {
    AttributePair currentValue = null;
    for (final AttributePair entry : attributes) {
      // Keys are compared by identity, not equals. A later match overwrites an earlier one, so the
      // last entry wins.
      if (entry.getKey() == addKey) {
        if (entry.getValue() instanceof AttributeSet) {
          currentValue = entry;
        }
      }
    }
    return currentValue;
  }

}
