/*
 * Presents a chain of AttrEntry records as a read-only-style NamedNodeMap. Lookups start at the
 * first entry and follow each entry's parent link until null.
 */
package app.editor;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class AttributeMap implements NamedNodeMap {

  /**
   * Head of the chain. When it is null the map is empty: getLength is 0, and the lookups return
   * null.
   */
  private final AttrEntry first;

  protected AttributeMap(final AttrEntry first) {
    this.first = first;
  }

  @Override
  public final Node getNamedItem(final String name) {
    AttrEntry current = this.first;
    while (current != null) {
      // Stops at the first entry with that name in chain order, so a later duplicate is never
      // returned.
      if (current.name.equals(name)) {
        break;
      }
      current = current.parent;
    }
    if (current == null) {
      return null;
    }
    return current.getDomAttribute();
  }

  @Override
  public final Node setNamedItem(final Node arg) throws DOMException {
    return null;
  }

  @Override
  public final Node removeNamedItem(final String name) throws DOMException {
    return null;
  }

  @Override
  public final Node item(final int index) {
    AttrEntry current = this.first;
    int j = 0;
    // Takes index steps along the chain. For example, with three entries, index 2 steps twice and
    // returns the third, while index 3 runs off the end and returns null.
    while (current != null && j < index) {
      j++;
      current = current.parent;
    }
    if (current == null) {
      return null;
    }
    return current.getDomAttribute();
  }

  @Override
  public final int getLength() {
    // Recounts the whole chain on each call, so cost grows with the number of attributes.
    int count = 0;
    AttrEntry current = this.first;
    while (current != null) {
      count++;
      current = current.parent;
    }
    return count;
  }

  @Override
  public final Node getNamedItemNS(final String namespaceURI, final String localName) {
    return null;
  }

  @Override
  public final Node setNamedItemNS(final Node arg) throws DOMException {
    return null;
  }

  @Override
  public final Node removeNamedItemNS(final String namespaceURI, final String localName) throws DOMException {
    return null;
  }

}
