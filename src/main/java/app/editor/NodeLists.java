/*
 * Helpers that turn DOM node lists into Java lists and maps through a Mapper, plus mappers that
 * read a node's name or its first text child.
 */
package app.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class NodeLists {

	public static final Mapper<Node, String> nodeNameMapper = new Mapper<Node, String>() {
		public String apply(Node node) {
			return node.getNodeName();
		}
	};

	public static <T> List<T> mapNodes(Mapper<Node, T> f, NodeList nodes) {
		List<T> list = new ArrayList<T>(nodes.getLength());
		// The length is read once, and results keep the node list's order.
		for (int i = 0, len = nodes.getLength(); i < len; i++) {
			list.add(f.apply(nodes.item(i)));
		}
		return list;
	}

	public static List<Node> toList(NodeList nodes) {
		return mapNodes(Functions.<Node> identity(), nodes);
	}

	public static <K, V> Map<K, V> toMap(NodeList nodes, Mapper<Node, K> k, Mapper<Node, V> v) {
		Map<K, V> map = new HashMap<K, V>(nodes.getLength());
		for (int i = 0, len = nodes.getLength(); i < len; i++) {
			Node n = nodes.item(i);
			// A key produced twice keeps the value from the later node.
			map.put(k.apply(n), v.apply(n));
		}
		return map;
	}

	public static final Mapper<Node, String> textMapper = new Mapper<Node, String>() {
		public String apply(Node node) {
			return getText(node);
		}
	};

	public static String getText(Node node) {
		NodeList nodes = node.getChildNodes();
		for (int i = 0, len = nodes.getLength(); i < len; i++) {
			Node item = nodes.item(i);
			// DOM names every text node "#text", so this returns the first direct text child's
			// value. For a paragraph holding text a followed by a bold c, it gives "a"; with no
			// text child it gives "".
			if ("#text".equalsIgnoreCase(item.getNodeName())) {
				return item.getNodeValue();
			}
		}
		return "";
	}

}
