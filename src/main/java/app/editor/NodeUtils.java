package app.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.html.HTML;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NodeUtils {

	/**
	 * Copies the live NodeList into an ArrayList sized to the child count, so later DOM edits do
	 * not change the returned list.
	 */
	public static List<Node> childList(final Node node) {
		NodeList children = node.getChildNodes();
		List<Node> list = new ArrayList<Node>(children.getLength());
		for (int i=0, len=children.getLength(); i<len; i++) {
			list.add(children.item(i));
		}
		return list;
	}

	/**
	 * Uses the tag's string form, so a child matches whatever the case of its node name.
	 */
	public static Maybe<Node> childrenByTag(final Node parent, HTML.Tag tag) {
		return filterChildren(parent, tag.toString());
	}

	/**
	 * Matches node names ignoring case, so "IMG" and "img" both count; the result holds at most
	 * the first match.
	 */
	public static Maybe<Node> filterChildren(final Node parent, final String name) {
		final List<Node> children = childList(parent);
		return Iterables.findFirst(new Mapper<Node, Boolean>() {
			public Boolean apply(Node node) {
				return node.getNodeName().equalsIgnoreCase(name);
			}
		}, children);
	}
	
	/**
	 * Returns every direct child whose name matches ignoring case, in document order; an empty
	 * list when none match.
	 */
	public static List<Node> listChildrenNamed(final Node node, final String nodeName) {
		return Lists.filter(new Mapper<Node, Boolean>() {
			public Boolean apply(Node n) {
				return n.getNodeName().equalsIgnoreCase(nodeName);
			}
		}, childList(node));
	}
	
	/**
	 * Wraps listChildrenNamed so the same name filter can be passed wherever a Mapper is expected.
	 */
	public static Mapper<Node, List<Node>> childrenNamedMapper(final String nodeName) {
		return new Mapper<Node, List<Node>>() {
			public List<Node> apply(Node node) {
				return listChildrenNamed(node, nodeName);
			}
		};
	}
	
	/**
	 * Walks by next-sibling links, not by index, so iteration starts at the first child and stops
	 * at the first null sibling.
	 */
	public static Iterable<Node> iterateChildren(Element element) {
		return new ChildNodeIterable(element.getChildNodes());
	}
	
	/**
	 * Create a list which contains all the attributes from a node's namednodemap  
	 */
	public static List<Node> attributeList(final Node node) {
		// Only element nodes carry attributes in the DOM; for other node types getAttributes
		// returns null.
		NamedNodeMap attributes = node.getAttributes();
		return Enumerations.iterableToList(new AttributeIterable(attributes));
	}
	
	/**
	 * The first content of a parsed document's body: its first text that is not blank, or else its
	 * first element that holds nothing (an image, a rule); null when the body is empty.
	 */
	public static Node findStartNode(final Node document) {
		final Node body = findElement(document, "body");
		return body == null ? null : findContent(body);
	}

	private static Node findElement(final Node node, final String name) {
		if (name.equalsIgnoreCase(getTagName(node))) {
			return node;
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			final Node found = findElement(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Node findContent(final Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0) {
				return child;
			}
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				final Node inner = child.getFirstChild() == null ? child : findContent(child);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** The parent of the node; null for the document. */
	public static Node getParent(final Node node) {
		return node == null ? null : node.getParentNode();
	}

	/** The lower-case name of an element; null for any other node. */
	public static String getTagName(final Node node) {
		return node != null && node.getNodeType() == Node.ELEMENT_NODE ? node.getNodeName().toLowerCase() : null;
	}

	/** Whether the node is an element HTML does not know, such as a custom tag, that its content passes through. */
	public static boolean isPassThrough(final Node node) {
		final String name = getTagName(node);
		return name != null && HTML.getTag(name) == null;
	}

	/** The nearest element above the node; null when there is none. */
	public static Node getEnclosingElement(final Node node) {
		Node parent = getParent(node);
		while (parent != null && parent.getNodeType() != Node.ELEMENT_NODE) {
			parent = parent.getParentNode();
		}
		return parent;
	}

	static {
		TypeCasts.castFunction(Element.class);
		new Mapper<Node, Pair<String, String>> () { 
			public Pair<String, String> apply(Node node) {
				return Pair.of(node.getNodeName(), node.getNodeValue());
			}
		};
	}
	
}
