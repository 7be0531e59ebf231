/*
 * Compares two attribute sets by their local names and looked-up values, treating bidi attributes
 * as equal whenever both sets have a value.
 */
package app.editor;

import javax.swing.text.AttributeSet;

public final class AttributeSetEquality {
  public static boolean equalAttributes(AttributeSet attributes1, AttributeSet attributes2) {
    final AttributePair[] attributes = AttributeListHelper.toEntries(attributes1);
    final AttributePair[] thats = AttributeListHelper.toEntries(attributes2);
    if (attributes.length != thats.length) {
      return false;
    }

    for (final AttributePair attribute : attributes) {
      Object key = attribute.getKey();
      Object thisValue = attributes1.getAttribute(key);
      Object thatValue = attributes2.getAttribute(key);
      // A null on either side fails, so a key the second set cannot look up returns false even
      // when the counts matched.
      boolean equal = (thisValue != null) && (thatValue != null);
      if (equal && (StyleUtil.isBidiAttribute(key) || thisValue.equals(thatValue))) {
        continue;
      }
      return false;
    }
    return true;
  }
}
