/*
 * Walks a DOM node list as an Iterable, starting at its first item and following next-sibling
 * links rather than indexes.
 */
package app.editor;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class ChildNodeIterable implements Iterable<Node> {

	private final NodeList nodes;

	ChildNodeIterable(NodeList nodes) {
		super();
		this.nodes = nodes;
	}
	
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {
			
			// For an empty list item(0) is null, so hasNext is false at once.
			private Node current = nodes.item(0);

			public boolean hasNext() {
				return current != null;
			}

			public void remove() {
				throw new UnsupportedOperationException("cannot remove");
			}

			public Node next() {
				if (current == null) throw new NoSuchElementException("no more nodes");
				Node n = current;
				// Iteration advances by sibling and ends when the current node has no next
				// sibling.
				current = current.getNextSibling();
				return n;
			}
		};
	}

}
