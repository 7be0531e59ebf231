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
		return Lists3.filter(new Mapper<Node, Boolean>() {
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
		return Iterables2.iterableToList(new AttributeIterable(attributes));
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
