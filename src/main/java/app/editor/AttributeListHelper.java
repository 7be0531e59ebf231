/*
 * Converts attribute sets into arrays of key/value pairs and extracts the CSS attributes nested
 * under HTML tag keys. resolveEntries first unwraps element and holder wrappers. It then either
 * reads a list-backed store directly or enumerates the set's names, and cssAttributes builds on
 * its result.
 */
package app.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Helper to work with an entry based attribute collection vs an attribute set.
 */
public final class AttributeListHelper {

  public static AttributePair[] toEntries(AttributeSet as) {
      // An empty set short-circuits to a zero-length array without touching the name enumeration.
      if (as.getAttributeCount() == 0) {
          return new AttributePair[0];
      }
      @SuppressWarnings({"unchecked"})
      final Enumeration<Object> originalAttrNames = (Enumeration<Object>) as.getAttributeNames();
      final List<AttributePair> stdAttrs;
      stdAttrs = new ArrayList<AttributePair>(as.getAttributeCount());
      while (originalAttrNames.hasMoreElements()) {
          final Object attName = originalAttrNames.nextElement();
          stdAttrs.add(AttributePair.of(attName, as.getAttribute(attName)));
      }

      return stdAttrs.toArray(new AttributePair[stdAttrs.size()]);
  }

  public static AttributePair[] resolveEntries(AttributeSet as) {
    AttributeSet attributeSet = as;
    // Unwraps repeatedly, since resolving an element or asking a holder may yield another element
    // or holder. The loop stops at the first set that is neither.
    while (true) {
      if (attributeSet instanceof AbstractDocument.AbstractElement) {
        attributeSet = ElementAttributeResolver.resolve(attributeSet);
      } else if (attributeSet instanceof AttributeSetHolder) {
        attributeSet = ((AttributeSetHolder) attributeSet).getAttributes();
      } else {
        break;
      }
    }

    // Store providers hand back their own pair array instead of going through getAttributeNames
    // and getAttribute.
    if (!(attributeSet instanceof AttributeStoreProvider)) {
      return toEntries(attributeSet);
    }
    return ((AttributeStoreProvider) attributeSet).getStore().getAttributeArray();
  }

  private static final Mapper<AttributePair, List<CSS.Attribute>> htmlToCssMapper =
          new Mapper<AttributePair, List<CSS.Attribute>>() {
    @Override
    public List<CSS.Attribute> apply(AttributePair attr) {
      // Only a pair whose key is an HTML tag and whose value is a nested attribute set
      // contributes. Its attribute names go through the CSS.Attribute cast function, and every
      // other pair yields an empty list.
      if (attr.getKey() instanceof HTML.Tag && attr.getValue() instanceof AttributeSet) {
        final List<?> elements =
                Enumerations.toList(((AttributeSet) attr.getValue()).getAttributeNames());
        return Lists.flatMapAll(TypeCasts.castFunction(CSS.Attribute.class), elements);
      } else {
        return Collections.emptyList();
      }
    }
  };

  public static List<CSS.Attribute> cssAttributes(AttributeSet attrs) {
    // The per-entry lists are concatenated in resolved entry order.
    final List<AttributePair> entries = Arrays.asList(resolveEntries(attrs));
    return ListConcat.concatAll(Lists.mapList(htmlToCssMapper, entries));
  }
}
