package app.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Walks down a DOM tree by element names, ignoring case; a step that finds nothing leaves an
 * empty query, whose lists are empty.
 */
public final class NodeQuery {

    private final Maybe<Node> node;

    public NodeQuery(Maybe<Node> node) {
        this.node = node;
    }

    /** The first child element with the name. */
    public NodeQuery select(String name) {
        List<Node> nodes = selectNodes(name);
        // Only the first match is kept. With no match the query is empty, so further selects on it
        // give empty lists instead of failing.
        return new NodeQuery(nodes.isEmpty() ? Maybe.<Node>empty() : Maybe.some(nodes.get(0)));
    }

    /** All child elements with the name. */
    public List<Node> selectNodes(String name) {
        if (node.isEmpty()) {
            return Collections.emptyList();
        }
        List<Node> found = new ArrayList<Node>();
        NodeList children = node.get().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only elements count, so text or comment nodes are skipped whatever their name. Names
            // compare ignoring case, so "Title" matches "title".
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(name)) {
                found.add(child);
            }
        }
        return found;
    }
}
