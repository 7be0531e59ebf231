/*
 * Appends an attribute pair to a collection unless an equal pair is already in it.
 */
package app.editor;

import java.util.Collection;

public final class AttributeEntryUtil {

  public static void addEntry(Collection<AttributePair> attributes, Object name, Object value) {
    final AttributePair newEntry = AttributePair.of(name, value);
    if (!attributes.contains(newEntry)) {
      attributes.add(newEntry);
    }
  }
}
