package app.editor;

import org.w3c.tidy.DOMNodeImpl;
import org.w3c.tidy.Node;

/**
 * The DOM view of a node of the HTML cleaner, so that it can take the place of an element of a
 * parsed document.
 */
final class ParsedNode extends DOMNodeImpl {

    /**
     * The cleaner's node that this DOM view presents, handed to the superclass.
     */
    ParsedNode(Node node) {
        super(node);
    }
}
