/*
 * Adapts a DOM attribute map to Iterable so attributes can be walked with for-each. Each iterator
 * reads the map by index and refuses removal.
 */
package app.editor;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class AttributeIterable implements Iterable<Node> {

	private final NamedNodeMap attributes;

	AttributeIterable(NamedNodeMap attributes) {
		this.attributes = attributes;
	}
	
	public Iterator<Node> iterator() {
		// The length is read once per iterator, so hasNext compares against the count at creation
		// time.
		final int length = attributes.getLength();
		return new Iterator<Node>() {
			
			private int index = 0;
			private int size = length;

			public boolean hasNext() {
				return index < size;
			}

			public void remove() {
				throw new UnsupportedOperationException("cannot remove");
			}

			public Node next() {
				Node n = attributes.item(index);
				// item returns null past the end, which becomes NoSuchElementException as the
				// Iterator contract requires.
				if (n == null) throw new NoSuchElementException("no more nodes");
				index++;
				return n;
			}
		};
	}

}
