package app.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Merges two attribute sets into a new attribute set. The overrides are always copied; when the
 * flag is set, the original attributes, without the element name, are copied after them.
 */
public final class AttributeSetMerger {
  public static AttributeSet merge(AttributeSet originalAttributes,
      AttributeSet overrides, boolean preserveResolveParent) {
    final MutableAttributeSet newAttrs = AttributeCopier.createDefault();
    // Works on a copy so that removing the name never alters the caller's set. The copy is made
    // even when the flag is false.
    final MutableAttributeSet origCopy = AttributeCopier.copyOf(originalAttributes);
    origCopy.removeAttribute(StyleConstants.NameAttribute);
    newAttrs.addAttributes(overrides);
    if (preserveResolveParent) {
      // The originals are added after the overrides, so for keys present in both, the value left
      // depends on whether addAttributes replaces existing keys.
      newAttrs.addAttributes(origCopy);
    }
    return newAttrs;
  }
}
