package app.editor;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;

/**
 * Finds the element of a document at an offset and a depth of its tree.
 */
public final class PositionLookup {

    private PositionLookup() {
    }

    /**
     * Goes down from the root to the element holding the offset, no further than the given depth
     * (0 is the root). A backward bias takes the element that ends at the offset rather than the one
     * that starts there.
     */
    public static Element elementAt(Document doc, int pos, Position.Bias bias, int depth) {
        Element e = doc.getDefaultRootElement();
        // Stops early at a leaf, so a depth greater than the tree's returns the deepest element on
        // the path.
        for (int level = 0; level < depth && !e.isLeaf(); level++) {
            // Backward steps back one character, so an offset on a boundary finds the element
            // ending there. At the element's own start there is nothing before it, so the offset
            // stays. With elements [0,5) and [5,9), offset 5 Backward picks the first.
            final int p = (bias == Position.Bias.Backward && pos > e.getStartOffset()) ? pos - 1 : pos;
            e = e.getElement(e.getElementIndex(p));
        }
        return e;
    }
}
