package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Merges two attribute sets into a new attribute set. The overrides are always copied; when the
 * flag is set, the original attributes, without the element name, are copied before them, so for
 * keys present in both the overrides' values are the ones left.
 */
public final class AttributeSetMerger {
  public static AttributeSet merge(AttributeSet originalAttributes,
      AttributeSet overrides, boolean preserveResolveParent) {
    final MutableAttributeSet newAttrs = AttributeCopier.createDefault();
    // Works on a copy so that removing the name never alters the caller's set. The copy is made
    // even when the flag is false.
    final MutableAttributeSet origCopy = AttributeCopier.copyOf(originalAttributes);
    origCopy.removeAttribute(StyleConstants.NameAttribute);
    if (preserveResolveParent) {
      // The originals are added first; the set answers the value added last for a key.
      newAttrs.addAttributes(origCopy);
    }
    newAttrs.addAttributes(overrides);
    return newAttrs;
  }
}
