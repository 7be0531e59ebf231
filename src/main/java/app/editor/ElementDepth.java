package app.editor;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * Counts depths of open elements.
 */
public final class ElementDepth {

  private int depth;
  private int parentDepth;
  private final boolean found;

  /**
   * Depth counts parents from the character element before pos up to common, or to the first
   * ancestor of common starting at or before that offset; parentDepth counts steps taken up from
   * common.
   */
  public ElementDepth(HTMLDocument doc, Element common, int pos) throws BadLocationException {
    int offset = Math.max(0, pos - 1);
    Element current = doc.getCharacterElement(offset);

    Element parent = common;
    depth = 0;
    parentDepth = 0;

    // Count the parent depth if the position is out of range of the common element.
    if (common.getStartOffset() > offset) {
      while (parent != null && parent.getStartOffset() > offset) {
        parent = parent.getParentElement();
        parentDepth++;
      }

      if (parent == null) { throw new BadLocationException("No common parent", pos); }
    }

    // Count the depth from the current element to the parent.
    while (current != null && current != parent) {
      depth++; 
      current = current.getParentElement();
    }
    // The loop counts the character element itself, so one is taken off; when parent is never
    // reached, found is false and depth counts the whole chain less one.
    depth--;
    this.found = current != null;
  }

  public final int getDepth() {
    return this.depth;
  }

  public final int getParentDepth() {
    return this.parentDepth;
  }

  public final boolean isFound() {
    return this.found;
  }
}
